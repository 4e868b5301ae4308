// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** Switches over the history of historyRegion, if set, else over slot stateConfigurationIdx of the state vector. */
public interface StateSwitch extends Step {
  default ExecutionRegion getHistoryRegion() { return Model.get(this, "historyRegion"); }
  default void setHistoryRegion(ExecutionRegion v) { Model.set(this, "historyRegion", v); }
  default int getStateConfigurationIdx() { return Model.get(this, "stateConfigurationIdx"); }
  default void setStateConfigurationIdx(int v) { Model.set(this, "stateConfigurationIdx", v); }
  @Contained default EList<StateCase> getCases() { return Model.list(this, "cases"); }
  class Impl extends ModelObject implements StateSwitch {}
}
