// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

/** A named marker on a declaration. */
public interface Annotation extends EObject {
  default String getName() { return Model.get(this, "name"); }
  default void setName(String v) { Model.set(this, "name", v); }
  class Impl extends ModelObject implements Annotation {}
}
