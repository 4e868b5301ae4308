// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.base;

import emfstub.Model;
import org.eclipse.emf.ecore.EObject;

public interface NamedElement extends EObject {
  default String getName() { return Model.get(this, "name"); }
  default void setName(String v) { Model.set(this, "name", v); }
}
