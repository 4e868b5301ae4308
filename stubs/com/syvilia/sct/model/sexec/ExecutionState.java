// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Keeps a state's source element, vector, reactions, entry and exit actions, enter and exit
 * sequences and react step as Model slots keyed by name.
 */
public interface ExecutionState extends NamedElement {
  default EObject getSourceElement() { return Model.get(this, "sourceElement"); }
  default void setSourceElement(EObject v) { Model.set(this, "sourceElement", v); }
  @Contained default StateVector getStateVector() { return Model.get(this, "stateVector"); }
  default void setStateVector(StateVector v) { Model.set(this, "stateVector", v); }
  @Contained default EList<Reaction> getReactions() { return Model.list(this, "reactions"); }
  @Contained default Step getEntryAction() { return Model.get(this, "entryAction"); }
  default void setEntryAction(Step v) { Model.set(this, "entryAction", v); }
  @Contained default Step getExitAction() { return Model.get(this, "exitAction"); }
  default void setExitAction(Step v) { Model.set(this, "exitAction", v); }
  @Contained default EList<Sequence> getEnterSequences() { return Model.list(this, "enterSequences"); }
  @Contained default Sequence getExitSequence() { return Model.get(this, "exitSequence"); }
  default void setExitSequence(Sequence v) { Model.set(this, "exitSequence", v); }
  @Contained default Step getReactSequence() { return Model.get(this, "reactSequence"); }
  default void setReactSequence(Step v) { Model.set(this, "reactSequence", v); }
  class Impl extends ModelObject implements ExecutionState {}
}
