// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

public interface Statechart extends NamedElement {
  default String getNamespace() { return Model.get(this, "namespace"); }
  default void setNamespace(String v) { Model.set(this, "namespace", v); }
  @Contained default EList<Scope> getScopes() { return Model.list(this, "scopes"); }
  @Contained default EList<Region> getRegions() { return Model.list(this, "regions"); }
  class Impl extends ModelObject implements Statechart {}
}
