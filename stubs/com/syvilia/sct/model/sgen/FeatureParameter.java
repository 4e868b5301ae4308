// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import com.syvilia.base.base.NamedElement;
import emfstub.Model;
import emfstub.ModelObject;

public interface FeatureParameter extends NamedElement {
  /** The value a new entry gets for this parameter (text, as in FeatureParameterValue), or null for none. */
  default String getDefaultValue() { return Model.get(this, "defaultValue"); }
  default void setDefaultValue(String v) { Model.set(this, "defaultValue", v); }
  class Impl extends ModelObject implements FeatureParameter {}
}
