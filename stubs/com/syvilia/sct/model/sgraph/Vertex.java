// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import org.eclipse.emf.common.util.EList;

/** A node of a region; it holds the transitions leaving it, in order. */
public interface Vertex extends NamedElement {
  @Contained default EList<Transition> getOutgoingTransitions() { return Model.list(this, "outgoingTransitions"); }
}
