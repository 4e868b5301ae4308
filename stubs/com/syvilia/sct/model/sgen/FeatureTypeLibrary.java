// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** The feature types a generator offers. */
public interface FeatureTypeLibrary extends NamedElement {
  @Contained default EList<FeatureType> getTypes() { return Model.list(this, "types"); }
  default FeatureType getType(String name) {
    return getTypes().stream().filter(t -> name.equals(t.getName())).findFirst().orElse(null);
  }
  class Impl extends ModelObject implements FeatureTypeLibrary {}
}
