// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

/** The micro-step Method "microStep" of a flow, which walks the state vector position by position. */
@Singleton
public class MicroStep {
  @Inject protected SExecExtensions sexec;

  public Method microStep(ExecutionFlow flow) {
    Declaration d = sexec.conceptFeature(flow, "microStep");
    return d instanceof Method ? (Method) d : null;
  }

  /** Enter and exit steps keep the current state vector position only for flows with a micro step. */
  public boolean needsStateVectorPosition(ExecutionFlow flow) {
    return flow != null && microStep(flow) != null;
  }
}
