// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Model;
import emfstub.ModelObject;

public interface UnscheduleTimeEvent extends Step {
  default TimeEvent getTimeEvent() { return Model.get(this, "timeEvent"); }
  default void setTimeEvent(TimeEvent v) { Model.set(this, "timeEvent", v); }
  class Impl extends ModelObject implements UnscheduleTimeEvent {}
}
