// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import emfstub.Model;
import emfstub.ModelObject;

public interface DoubleLiteral extends Literal {
  default double getValue() { return Model.get(this, "value"); }
  default void setValue(double v) { Model.set(this, "value", v); }
  class Impl extends ModelObject implements DoubleLiteral {}
}
