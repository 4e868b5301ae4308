// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** One artifact to generate: the model element (elementRef) and its feature configurations. */
public interface GeneratorEntry extends EObject {
  default EObject getElementRef() { return Model.get(this, "elementRef"); }
  default void setElementRef(EObject v) { Model.set(this, "elementRef", v); }
  @Contained default EList<FeatureConfiguration> getFeatures() { return Model.list(this, "features"); }
  /** The configuration of the named feature type, or null. */
  default FeatureConfiguration getFeatureConfiguration(String feature) {
    return getFeatures().stream().filter(c -> c.getType() != null && feature.equals(c.getType().getName()))
        .findFirst().orElse(null);
  }

  /** The value of parameter of feature, or null when the entry does not set it. */
  default FeatureParameterValue getFeatureParameterValue(String feature, String parameter) {
    FeatureConfiguration c = getFeatureConfiguration(feature);
    return c == null ? null : c.getParameterValue(parameter);
  }

  /** Sets parameter of feature, adding the configuration when missing; its type comes from the library, if given. */
  default FeatureParameterValue setFeatureParameterValue(FeatureTypeLibrary library, String feature, String parameter, String value) {
    FeatureConfiguration c = getFeatureConfiguration(feature);
    if (c == null) {
      FeatureType t = library == null ? null : library.getType(feature);
      if (t == null) {
        t = SGenFactory.eINSTANCE.createFeatureType();
        t.setName(feature);
      }
      c = SGenFactory.eINSTANCE.createFeatureConfiguration();
      c.setType(t);
      getFeatures().add(c);
    }
    return c.setParameterValue(parameter, value);
  }
  class Impl extends ModelObject implements GeneratorEntry {}
}
