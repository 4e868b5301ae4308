// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Model;
import emfstub.ModelObject;

/** Evaluates a check function that lives elsewhere. */
public interface CheckRef extends Check {
  default Check getCheck() { return Model.get(this, "check"); }
  default void setCheck(Check v) { Model.set(this, "check", v); }
  class Impl extends ModelObject implements CheckRef {}
}
