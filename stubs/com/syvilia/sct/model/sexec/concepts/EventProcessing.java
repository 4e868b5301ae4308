// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

/** The flow's event-processing Methods (swap and clear of incoming, internal and current in events), by name. */
@Singleton
public class EventProcessing {
  @Inject protected SExecExtensions sexec;

  public Method swapIncomingEvents(ExecutionFlow flow) {
    return method(flow, "swapIncomingEvents");
  }

  public Method clearInEvents(ExecutionFlow flow) {
    return method(flow, "clearInEvents");
  }

  public Method swapInternalEvents(ExecutionFlow flow) {
    return method(flow, "swapInternalEvents");
  }

  public Method clearInternalEvents(ExecutionFlow flow) {
    return method(flow, "clearInternalEvents");
  }

  public Method clearCurrentInEvents(ExecutionFlow flow) {
    return method(flow, "clearCurrentInEvents");
  }

  private Method method(ExecutionFlow flow, String name) {
    Declaration d = sexec.conceptFeature(flow, name);
    return d instanceof Method ? (Method) d : null;
  }
}
