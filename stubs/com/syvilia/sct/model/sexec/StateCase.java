// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

public interface StateCase extends EObject {
  default ExecutionState getState() { return Model.get(this, "state"); }
  default void setState(ExecutionState v) { Model.set(this, "state", v); }
  @Contained default Step getStep() { return Model.get(this, "step"); }
  default void setStep(Step v) { Model.set(this, "step", v); }
  class Impl extends ModelObject implements StateCase {}
}
