// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** try tryExpression catch catchExpression finally finallyExpression (each part optional but the try). */
public interface TryExpression extends Expression {
  @Contained default Expression getTryExpression() { return Model.get(this, "tryExpression"); }
  default void setTryExpression(Expression v) { Model.set(this, "tryExpression", v); }
  @Contained default Expression getCatchExpression() { return Model.get(this, "catchExpression"); }
  default void setCatchExpression(Expression v) { Model.set(this, "catchExpression", v); }
  @Contained default Expression getFinallyExpression() { return Model.get(this, "finallyExpression"); }
  default void setFinallyExpression(Expression v) { Model.set(this, "finallyExpression", v); }
  class Impl extends ModelObject implements TryExpression {}
}
