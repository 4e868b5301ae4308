// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

public interface Property extends TypedDeclaration {
  @Contained default Expression getInitialValue() { return Model.get(this, "initialValue"); }
  default void setInitialValue(Expression v) { Model.set(this, "initialValue", v); }
  default boolean isConst() { return Model.get(this, "const"); }
  default void setConst(boolean v) { Model.set(this, "const", v); }
  class Impl extends ModelObject implements Property {}
}
