// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Model;
import emfstub.ModelObject;

public interface EnterState extends Step {
  default ExecutionState getState() { return Model.get(this, "state"); }
  default void setState(ExecutionState v) { Model.set(this, "state", v); }
  class Impl extends ModelObject implements EnterState {}
}
