// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import emfstub.Derived;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

/** The value of a feature parameter, kept as text. */
public interface FeatureParameterValue extends EObject {
  default FeatureParameter getParameter() { return Model.get(this, "parameter"); }
  default void setParameter(FeatureParameter v) { Model.set(this, "parameter", v); }
  default String getValue() { return Model.get(this, "value"); }
  default void setValue(String v) { Model.set(this, "value", v); }
  @Derived default String getStringValue() { return getValue(); }
  @Derived default boolean getBooleanValue() { return Boolean.parseBoolean(getValue()); }
  @Derived default int getIntegerValue() { return getValue() == null ? 0 : Integer.parseInt(getValue().trim()); }
  class Impl extends ModelObject implements FeatureParameterValue {}
}
