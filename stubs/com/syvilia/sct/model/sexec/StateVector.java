// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

/** A slice of the state (or history) configuration vector. */
public interface StateVector extends EObject {
  default int getOffset() { return Model.get(this, "offset"); }
  default void setOffset(int v) { Model.set(this, "offset", v); }
  default int getSize() { return Model.get(this, "size"); }
  default void setSize(int v) { Model.set(this, "size", v); }
  class Impl extends ModelObject implements StateVector {}
}
