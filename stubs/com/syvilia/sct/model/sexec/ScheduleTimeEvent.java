// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

public interface ScheduleTimeEvent extends Step {
  default TimeEvent getTimeEvent() { return Model.get(this, "timeEvent"); }
  default void setTimeEvent(TimeEvent v) { Model.set(this, "timeEvent", v); }
  @Contained default Expression getTimeValue() { return Model.get(this, "timeValue"); }
  default void setTimeValue(Expression v) { Model.set(this, "timeValue", v); }
  class Impl extends ModelObject implements ScheduleTimeEvent {}
}
