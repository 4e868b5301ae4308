// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** leftOperand operator rightOperand; operator is the operator's text, e.g. "+" or "<". */
public interface BinaryExpression extends Expression {
  @Contained default Expression getLeftOperand() { return Model.get(this, "leftOperand"); }
  default void setLeftOperand(Expression v) { Model.set(this, "leftOperand", v); }
  default String getOperator() { return Model.get(this, "operator"); }
  default void setOperator(String v) { Model.set(this, "operator", v); }
  @Contained default Expression getRightOperand() { return Model.get(this, "rightOperand"); }
  default void setRightOperand(Expression v) { Model.set(this, "rightOperand", v); }
  class Impl extends ModelObject implements BinaryExpression {}
}
