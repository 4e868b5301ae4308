// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** operator operand; operator is the operator's text, e.g. "!" or "-". */
public interface UnaryExpression extends Expression {
  default String getOperator() { return Model.get(this, "operator"); }
  default void setOperator(String v) { Model.set(this, "operator", v); }
  @Contained default Expression getOperand() { return Model.get(this, "operand"); }
  default void setOperand(Expression v) { Model.set(this, "operand", v); }
  class Impl extends ModelObject implements UnaryExpression {}
}
