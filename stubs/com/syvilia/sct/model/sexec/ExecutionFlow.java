// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.model.sgraph.Scope;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The execution flow of a statechart: a ComplexType whose features hold its Methods, properties, events and operations; sourceElement is the Statechart. */
public interface ExecutionFlow extends ComplexType {
  @Contained default EList<Scope> getScopes() { return Model.list(this, "scopes"); }
  default EObject getSourceElement() { return Model.get(this, "sourceElement"); }
  default void setSourceElement(EObject v) { Model.set(this, "sourceElement", v); }
  @Contained default EList<ExecutionState> getStates() { return Model.list(this, "states"); }
  @Contained default EList<ExecutionRegion> getRegions() { return Model.list(this, "regions"); }
  @Contained default EList<Reaction> getReactions() { return Model.list(this, "reactions"); }
  @Contained default EList<TimeEvent> getTimeEvents() { return Model.list(this, "timeEvents"); }
  @Contained default StateVector getStateVector() { return Model.get(this, "stateVector"); }
  default void setStateVector(StateVector v) { Model.set(this, "stateVector", v); }
  @Contained default StateVector getHistoryVector() { return Model.get(this, "historyVector"); }
  default void setHistoryVector(StateVector v) { Model.set(this, "historyVector", v); }
  class Impl extends ModelObject implements ExecutionFlow {}
}
