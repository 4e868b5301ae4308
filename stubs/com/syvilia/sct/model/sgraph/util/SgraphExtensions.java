// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph.util;

import com.google.inject.Singleton;
import com.syvilia.sct.model.sgraph.RegularState;
import org.eclipse.emf.ecore.EObject;

/** Navigation in the statechart model. */
@Singleton
public class SgraphExtensions {
  /** The nearest state enclosing the given one, or null for a top-level state. */
  public RegularState parentState(EObject state) {
    for (EObject e = state == null ? null : state.eContainer(); e != null; e = e.eContainer()) {
      if (e instanceof RegularState) {
        return (RegularState) e;
      }
    }
    return null;
  }
}
