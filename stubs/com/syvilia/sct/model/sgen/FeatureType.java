// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** A feature of a generator (a group of named parameters). */
public interface FeatureType extends NamedElement {
  @Contained default EList<FeatureParameter> getParameters() { return Model.list(this, "parameters"); }
  default FeatureParameter getParameter(String name) {
    return getParameters().stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
  }
  class Impl extends ModelObject implements FeatureType {}
}
