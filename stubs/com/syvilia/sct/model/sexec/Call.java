// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Model;
import emfstub.ModelObject;

/** Calls a step function. */
public interface Call extends Step {
  default Step getStep() { return Model.get(this, "step"); }
  default void setStep(Step v) { Model.set(this, "step", v); }
  class Impl extends ModelObject implements Call {}
}
