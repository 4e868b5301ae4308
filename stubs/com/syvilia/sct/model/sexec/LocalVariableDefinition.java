// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/**
 * Stores the local variable and its initial value as Model slots.
 */
public interface LocalVariableDefinition extends Step {
  @Contained default Property getVariable() { return Model.get(this, "variable"); }
  default void setVariable(Property v) { Model.set(this, "variable", v); }
  @Contained default Expression getInitialValue() { return Model.get(this, "initialValue"); }
  default void setInitialValue(Expression v) { Model.set(this, "initialValue", v); }
  class Impl extends ModelObject implements LocalVariableDefinition {}
}
