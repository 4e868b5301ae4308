// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/**
 * Stores its check and then and else steps as Model slots.
 */
public interface If extends Step {
  @Contained default Check getCheck() { return Model.get(this, "check"); }
  default void setCheck(Check v) { Model.set(this, "check", v); }
  @Contained default Step getThenStep() { return Model.get(this, "thenStep"); }
  default void setThenStep(Step v) { Model.set(this, "thenStep", v); }
  @Contained default Step getElseStep() { return Model.get(this, "elseStep"); }
  default void setElseStep(Step v) { Model.set(this, "elseStep", v); }
  class Impl extends ModelObject implements If {}
}
