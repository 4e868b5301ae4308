// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.Declaration;
import emfstub.Model;
import emfstub.ModelObject;

/** A time event of the flow; its position in the flow's time events identifies its timer. */
public interface TimeEvent extends Declaration {
  default boolean isPeriodic() { return Model.get(this, "periodic"); }
  default void setPeriodic(boolean v) { Model.set(this, "periodic", v); }
  class Impl extends ModelObject implements TimeEvent {}
}
