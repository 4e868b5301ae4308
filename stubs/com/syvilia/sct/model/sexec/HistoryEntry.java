// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** Restores the region from its history, or takes the initial step when there is none. */
public interface HistoryEntry extends Step {
  default ExecutionRegion getRegion() { return Model.get(this, "region"); }
  default void setRegion(ExecutionRegion v) { Model.set(this, "region", v); }
  @Contained default Step getHistoryStep() { return Model.get(this, "historyStep"); }
  default void setHistoryStep(Step v) { Model.set(this, "historyStep", v); }
  @Contained default Step getInitialStep() { return Model.get(this, "initialStep"); }
  default void setInitialStep(Step v) { Model.set(this, "initialStep", v); }
  class Impl extends ModelObject implements HistoryEntry {}
}
