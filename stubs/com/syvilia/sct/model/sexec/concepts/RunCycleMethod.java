// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** The run-cycle Method: the flow's Method "runCycle", also found in whichever type holds it now. */
@Singleton
public class RunCycleMethod {
  @Inject protected SExecExtensions sexec;

  private final Set<Method> known = Collections.newSetFromMap(new IdentityHashMap<>());

  public Method runCycle(ComplexType type) {
    if (type instanceof ExecutionFlow) {
      Declaration d = sexec.conceptFeature((ExecutionFlow) type, "runCycle");
      if (d instanceof Method) {
        known.add((Method) d);
        return (Method) d;
      }
      return null;
    }
    if (type == null) {
      return null;
    }
    for (Declaration d : type.getFeatures()) {
      if (d instanceof Method && (known.contains(d) || "runCycle".equalsIgnoreCase(d.getName()))) {
        return (Method) d;
      }
    }
    return null;
  }
}
