// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Model;
import emfstub.ModelObject;

public interface SaveHistory extends Step {
  default ExecutionRegion getRegion() { return Model.get(this, "region"); }
  default void setRegion(ExecutionRegion v) { Model.set(this, "region", v); }
  class Impl extends ModelObject implements SaveHistory {}
}
