// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Model;
import emfstub.ModelObject;

public interface TraceReactionWillFire extends Trace {
  default Reaction getReaction() { return Model.get(this, "reaction"); }
  default void setReaction(Reaction v) { Model.set(this, "reaction", v); }
  class Impl extends ModelObject implements TraceReactionWillFire {}
}
