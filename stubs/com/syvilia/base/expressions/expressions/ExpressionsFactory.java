// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

/**
 * In this stub the factory is a plain interface rather than an EMF EFactory, and eINSTANCE is an
 * anonymous object instead of one initialised through the package registry, as a generated EMF
 * factory's is; each create method only constructs the stub's Impl class.
 */
public interface ExpressionsFactory {
  ExpressionsFactory eINSTANCE = new ExpressionsFactory() {};

  default ElementReferenceExpression createElementReferenceExpression() { return new ElementReferenceExpression.Impl(); }
  default FeatureCall createFeatureCall() { return new FeatureCall.Impl(); }
  default MetaCall createMetaCall() { return new MetaCall.Impl(); }
  default AssignmentExpression createAssignmentExpression() { return new AssignmentExpression.Impl(); }
  default BlockExpression createBlockExpression() { return new BlockExpression.Impl(); }
  default LambdaExpression createLambdaExpression() { return new LambdaExpression.Impl(); }
  default ConditionalExpression createConditionalExpression() { return new ConditionalExpression.Impl(); }
  default ParenthesizedExpression createParenthesizedExpression() { return new ParenthesizedExpression.Impl(); }
  default InitializationExpression createInitializationExpression() { return new InitializationExpression.Impl(); }
  default EventValueReferenceExpression createEventValueReferenceExpression() { return new EventValueReferenceExpression.Impl(); }
  default PrimitiveValueExpression createPrimitiveValueExpression() { return new PrimitiveValueExpression.Impl(); }
  default DeclarationExpression createDeclarationExpression() { return new DeclarationExpression.Impl(); }
  default BinaryExpression createBinaryExpression() { return new BinaryExpression.Impl(); }
  default LogicalAndExpression createLogicalAndExpression() { return new LogicalAndExpression.Impl(); }
  default LogicalOrExpression createLogicalOrExpression() { return new LogicalOrExpression.Impl(); }
  default ShiftExpression createShiftExpression() { return new ShiftExpression.Impl(); }
  default UnaryExpression createUnaryExpression() { return new UnaryExpression.Impl(); }
  default PostFixUnaryExpression createPostFixUnaryExpression() { return new PostFixUnaryExpression.Impl(); }
  default WhileExpression createWhileExpression() { return new WhileExpression.Impl(); }
  default IfExpression createIfExpression() { return new IfExpression.Impl(); }
  default ReturnExpression createReturnExpression() { return new ReturnExpression.Impl(); }
  default TryExpression createTryExpression() { return new TryExpression.Impl(); }
  default TypeCastExpression createTypeCastExpression() { return new TypeCastExpression.Impl(); }
  default VerbatimExpression createVerbatimExpression() { return new VerbatimExpression.Impl(); }
  default TimeEventSpec createTimeEventSpec() { return new TimeEventSpec.Impl(); }
  default BoolLiteral createBoolLiteral() { return new BoolLiteral.Impl(); }
  default IntLiteral createIntLiteral() { return new IntLiteral.Impl(); }
  default HexLiteral createHexLiteral() { return new HexLiteral.Impl(); }
  default BinaryLiteral createBinaryLiteral() { return new BinaryLiteral.Impl(); }
  default DoubleLiteral createDoubleLiteral() { return new DoubleLiteral.Impl(); }
  default FloatLiteral createFloatLiteral() { return new FloatLiteral.Impl(); }
  default StringLiteral createStringLiteral() { return new StringLiteral.Impl(); }
  default NullLiteral createNullLiteral() { return new NullLiteral.Impl(); }
}
