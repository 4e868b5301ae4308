// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** ( expression ). */
public interface ParenthesizedExpression extends Expression {
  @Contained default Expression getExpression() { return Model.get(this, "expression"); }
  default void setExpression(Expression v) { Model.set(this, "expression", v); }
  class Impl extends ModelObject implements ParenthesizedExpression {}
}
