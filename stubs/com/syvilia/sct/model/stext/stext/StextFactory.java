// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.stext;

public interface StextFactory {
  StextFactory eINSTANCE = new StextFactory() {};

  default ActiveStateReferenceExpression createActiveStateReferenceExpression() { return new ActiveStateReferenceExpression.Impl(); }
  default EventDefinition createEventDefinition() { return new EventDefinition.Impl(); }
  default InterfaceScope createInterfaceScope() { return new InterfaceScope.Impl(); }
  default InternalScope createInternalScope() { return new InternalScope.Impl(); }
  default OperationDefinition createOperationDefinition() { return new OperationDefinition.Impl(); }
  default VariableDefinition createVariableDefinition() { return new VariableDefinition.Impl(); }
}
