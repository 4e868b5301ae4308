// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.base.NamedElement;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

/** A reaction of a state or the flow: its check guards its effect; sourceElement is the sgraph element (the Transition for transitions). */
public interface Reaction extends NamedElement {
  default boolean isTransition() { return Model.get(this, "transition"); }
  default void setTransition(boolean v) { Model.set(this, "transition", v); }
  default EObject getSourceElement() { return Model.get(this, "sourceElement"); }
  default void setSourceElement(EObject v) { Model.set(this, "sourceElement", v); }
  @Contained default Check getCheck() { return Model.get(this, "check"); }
  default void setCheck(Check v) { Model.set(this, "check", v); }
  @Contained default Step getEffect() { return Model.get(this, "effect"); }
  default void setEffect(Step v) { Model.set(this, "effect", v); }
  class Impl extends ModelObject implements Reaction {}
}
