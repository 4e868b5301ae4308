// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** if (condition) then else else. */
public interface IfExpression extends Expression {
  @Contained default Expression getCondition() { return Model.get(this, "condition"); }
  default void setCondition(Expression v) { Model.set(this, "condition", v); }
  @Contained default Expression getThen() { return Model.get(this, "then"); }
  default void setThen(Expression v) { Model.set(this, "then", v); }
  @Contained default Expression getElse() { return Model.get(this, "else"); }
  default void setElse(Expression v) { Model.set(this, "else", v); }
  class Impl extends ModelObject implements IfExpression {}
}
