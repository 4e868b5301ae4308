// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** condition ? trueCase : falseCase. */
public interface ConditionalExpression extends Expression {
  @Contained default Expression getCondition() { return Model.get(this, "condition"); }
  default void setCondition(Expression v) { Model.set(this, "condition", v); }
  @Contained default Expression getTrueCase() { return Model.get(this, "trueCase"); }
  default void setTrueCase(Expression v) { Model.set(this, "trueCase", v); }
  @Contained default Expression getFalseCase() { return Model.get(this, "falseCase"); }
  default void setFalseCase(Expression v) { Model.set(this, "falseCase", v); }
  class Impl extends ModelObject implements ConditionalExpression {}
}
