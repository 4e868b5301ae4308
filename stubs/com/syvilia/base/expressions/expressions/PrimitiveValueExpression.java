// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** A literal value used as an expression. */
public interface PrimitiveValueExpression extends Expression {
  @Contained default Literal getValue() { return Model.get(this, "value"); }
  default void setValue(Literal v) { Model.set(this, "value", v); }
  class Impl extends ModelObject implements PrimitiveValueExpression {}
}
