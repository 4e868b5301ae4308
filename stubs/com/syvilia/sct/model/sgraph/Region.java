// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** A region of a statechart or composite state. */
public interface Region extends NamedElement {
  @Contained default EList<Vertex> getVertices() { return Model.list(this, "vertices"); }
  class Impl extends ModelObject implements Region {}
}
