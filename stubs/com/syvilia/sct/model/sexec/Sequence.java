// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

public interface Sequence extends Step {
  @Contained default EList<Step> getSteps() { return Model.list(this, "steps"); }
  class Impl extends ModelObject implements Sequence {}
}
