// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.base.NamedElement;
import emfstub.Model;

/** An executable step; steps that are functions get a short name from the naming service. */
public interface Step extends NamedElement {
  default String getComment() { return Model.get(this, "comment"); }
  default void setComment(String v) { Model.set(this, "comment", v); }
}
