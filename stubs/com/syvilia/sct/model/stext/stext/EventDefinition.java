// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.stext;

import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import emfstub.Model;
import emfstub.ModelObject;

/** An event of a scope; direction LOCAL (or unset) means a local (internal) event. */
public interface EventDefinition extends Event {
  default Direction getDirection() { return Model.get(this, "direction"); }
  default void setDirection(Direction v) { Model.set(this, "direction", v); }
  class Impl extends ModelObject implements EventDefinition {}
}
