// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.ModelObject;

public interface TraceBeginRunCycle extends Trace {
  class Impl extends ModelObject implements TraceBeginRunCycle {}
}
