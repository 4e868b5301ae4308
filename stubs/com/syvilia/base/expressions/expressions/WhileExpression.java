// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** while (condition) body. */
public interface WhileExpression extends Expression {
  @Contained default Expression getCondition() { return Model.get(this, "condition"); }
  default void setCondition(Expression v) { Model.set(this, "condition", v); }
  @Contained default Expression getBody() { return Model.get(this, "body"); }
  default void setBody(Expression v) { Model.set(this, "body", v); }
  class Impl extends ModelObject implements WhileExpression {}
}
