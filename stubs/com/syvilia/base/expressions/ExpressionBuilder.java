// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions;

import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypesFactory;
import java.util.Arrays;
import org.eclipse.emf.ecore.EObject;

/**
 * Builds expressions. Expressions handed in (owners, values, arguments) are moved into the new
 * expression (containment); declarations are only referenced. References to operations, and
 * expressions given arguments, are flagged as operation calls.
 */
public class ExpressionBuilder {
  private final ExpressionsFactory factory = ExpressionsFactory.eINSTANCE;

  public ElementReferenceExpression _ref(EObject target, Expression... arguments) {
    ElementReferenceExpression ref = factory.createElementReferenceExpression();
    ref.setReference(target);
    return withArguments(ref, target instanceof Operation, arguments);
  }

  public FeatureCall _dot(Expression owner, EObject feature, Expression... arguments) {
    FeatureCall call = factory.createFeatureCall();
    call.setOwner(owner);
    call.setFeature(feature);
    return withArguments(call, feature instanceof Operation, arguments);
  }

  public ElementReferenceExpression _call(Operation operation) {
    ElementReferenceExpression call = _ref(operation);
    call.setOperationCall(true);
    return call;
  }

  public FeatureCall _call(Expression owner, Operation operation) {
    FeatureCall call = _dot(owner, operation);
    call.setOperationCall(true);
    return call;
  }

  /** Appends the arguments to the call and returns that same call. */
  public FeatureCall _with(FeatureCall call, Expression... arguments) {
    return withArguments(call, true, arguments);
  }

  public AssignmentExpression _assign(Expression target, Expression value) {
    return _assign(target, AssignmentOperator.ASSIGN, value);
  }

  public AssignmentExpression _assign(Expression target, AssignmentOperator operator, Expression value) {
    AssignmentExpression assignment = factory.createAssignmentExpression();
    assignment.setVarRef(target);
    assignment.setOperator(operator);
    assignment.setExpression(value);
    return assignment;
  }

  public AssignmentExpression _assignment(Expression target, Expression value) {
    return _assign(target, value);
  }

  public BlockExpression _block(Expression... expressions) {
    BlockExpression block = factory.createBlockExpression();
    block.getExpressions().addAll(Arrays.asList(expressions));
    return block;
  }

  public PrimitiveValueExpression _integer(long value) {
    IntLiteral literal = factory.createIntLiteral();
    literal.setValue(value);
    return primitive(literal);
  }

  public PrimitiveValueExpression _true() {
    BoolLiteral literal = factory.createBoolLiteral();
    literal.setValue(true);
    return primitive(literal);
  }

  private PrimitiveValueExpression primitive(Literal literal) {
    PrimitiveValueExpression expression = factory.createPrimitiveValueExpression();
    expression.setValue(literal);
    return expression;
  }

  private <T extends ArgumentExpression> T withArguments(T expression, boolean call, Expression... arguments) {
    for (Expression value : arguments) {
      Argument argument = TypesFactory.eINSTANCE.createArgument();
      argument.setValue(value);
      expression.getArguments().add(argument);
    }
    if (call || arguments.length > 0) {
      expression.setOperationCall(true);
    }
    return expression;
  }
}
