// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import org.eclipse.emf.common.util.EList;

public interface Declaration extends NamedElement {
  @Contained default EList<Annotation> getAnnotations() { return Model.list(this, "annotations"); }
  default boolean isStatic() { return Model.get(this, "static"); }
  default void setStatic(boolean v) { Model.set(this, "static", v); }
}
