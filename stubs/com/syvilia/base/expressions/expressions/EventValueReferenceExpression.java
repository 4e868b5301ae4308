// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** valueof(value): the value of an event. */
public interface EventValueReferenceExpression extends Expression {
  @Contained default Expression getValue() { return Model.get(this, "value"); }
  default void setValue(Expression v) { Model.set(this, "value", v); }
  class Impl extends ModelObject implements EventValueReferenceExpression {}
}
