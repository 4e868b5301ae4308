// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The values an entry gives to the parameters of one feature type. */
public interface FeatureConfiguration extends EObject {
  default FeatureType getType() { return Model.get(this, "type"); }
  default void setType(FeatureType v) { Model.set(this, "type", v); }
  @Contained default EList<FeatureParameterValue> getParameterValues() { return Model.list(this, "parameterValues"); }
  /** The value of the named parameter, or null when it is not set. */
  default FeatureParameterValue getParameterValue(String name) {
    return getParameterValues().stream().filter(v -> v.getParameter() != null && name.equals(v.getParameter().getName()))
        .findFirst().orElse(null);
  }

  /** Sets the named parameter, adding the value (and the parameter to the type, if unknown) when missing. */
  default FeatureParameterValue setParameterValue(String name, String value) {
    FeatureParameterValue v = getParameterValue(name);
    if (v == null) {
      FeatureParameter p = getType() == null ? null : getType().getParameter(name);
      if (p == null) {
        p = SGenFactory.eINSTANCE.createFeatureParameter();
        p.setName(name);
        if (getType() != null) {
          getType().getParameters().add(p);
        }
      }
      v = SGenFactory.eINSTANCE.createFeatureParameterValue();
      v.setParameter(p);
      getParameterValues().add(v);
    }
    v.setValue(value);
    return v;
  }
  class Impl extends ModelObject implements FeatureConfiguration {}
}
