// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** A state; composite when it has regions. */
public interface State extends RegularState {
  @Contained default EList<Region> getRegions() { return Model.list(this, "regions"); }
  class Impl extends ModelObject implements State {}
}
