// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.stext;

import com.syvilia.sct.model.sgraph.Scope;
import emfstub.ModelObject;

public interface InternalScope extends Scope {
  class Impl extends ModelObject implements InternalScope {}
}
