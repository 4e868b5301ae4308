// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Keeps a region's source element, state and history vectors and enter and exit sequences as Model
 * slots keyed by name.
 */
public interface ExecutionRegion extends NamedElement {
  default EObject getSourceElement() { return Model.get(this, "sourceElement"); }
  default void setSourceElement(EObject v) { Model.set(this, "sourceElement", v); }
  @Contained default StateVector getStateVector() { return Model.get(this, "stateVector"); }
  default void setStateVector(StateVector v) { Model.set(this, "stateVector", v); }
  @Contained default StateVector getHistoryVector() { return Model.get(this, "historyVector"); }
  default void setHistoryVector(StateVector v) { Model.set(this, "historyVector", v); }
  @Contained default EList<Sequence> getEnterSequences() { return Model.list(this, "enterSequences"); }
  @Contained default Sequence getExitSequence() { return Model.get(this, "exitSequence"); }
  default void setExitSequence(Sequence v) { Model.set(this, "exitSequence", v); }
  class Impl extends ModelObject implements ExecutionRegion {}
}
