// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Singleton;
import com.syvilia.base.base.NamedElement;

/** State machine behaviour concepts are the elements whose names start with '@', such as "@nextEvent". */
@Singleton
public class StateMachineBehaviorConcept {
  public boolean isStateMachineConcept(NamedElement element) {
    return element != null && element.getName() != null && element.getName().startsWith("@");
  }
}
