// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** The time of a time trigger: value in unit ("s", "ms", "us" or "ns"). */
public interface TimeEventSpec extends Expression {
  @Contained default Expression getValue() { return Model.get(this, "value"); }
  default void setValue(Expression v) { Model.set(this, "value", v); }
  default String getUnit() { return Model.get(this, "unit"); }
  default void setUnit(String v) { Model.set(this, "unit", v); }
  class Impl extends ModelObject implements TimeEventSpec {}
}
