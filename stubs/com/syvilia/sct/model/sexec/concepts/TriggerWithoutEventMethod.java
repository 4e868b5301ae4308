// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

/** The flow's Operation "triggerWithoutEvent": runs a cycle without an event; its implementation is a block. */
@Singleton
public class TriggerWithoutEventMethod {
  @Inject protected SExecExtensions sexec;

  public Operation triggerWithoutEvents(ExecutionFlow flow) {
    Declaration d = sexec.conceptFeature(flow, "triggerWithoutEvent");
    return d instanceof Operation ? (Operation) d : null;
  }
}
