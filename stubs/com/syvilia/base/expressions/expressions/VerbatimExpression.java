// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Model;
import emfstub.ModelObject;

/** Target code taken as it is. */
public interface VerbatimExpression extends Expression {
  default String getCode() { return Model.get(this, "code"); }
  default void setCode(String v) { Model.set(this, "code", v); }
  class Impl extends ModelObject implements VerbatimExpression {}
}
