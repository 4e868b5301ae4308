// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;

import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

/** A transition; its source is the vertex containing it. */
public interface Transition extends EObject {
  default Vertex getTarget() { return Model.get(this, "target"); }
  default void setTarget(Vertex v) { Model.set(this, "target", v); }
  class Impl extends ModelObject implements Transition {}
}
