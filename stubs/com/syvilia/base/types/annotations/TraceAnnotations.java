// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.annotations;

import com.syvilia.base.types.Declaration;
import org.eclipse.emf.ecore.EObject;

public class TraceAnnotations {
  public static final String TRACE = "trace";

  /** True if the element is a declaration marked by TypeBuilder._trace. */
  public boolean trace(EObject element) {
    return element instanceof Declaration d && d.getAnnotations().stream().anyMatch(a -> TRACE.equals(a.getName()));
  }
}
