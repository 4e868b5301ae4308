// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Event;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;

/**
 * Event queues: local events always go through the internal queue; event-driven flows with in events or
 * time events also queue incoming events.
 */
@Singleton
public class EventQueue {
  @Inject protected SExecExtensions sexec;
  @Inject protected IFlowConfiguration configuration;

  public boolean isEventDriven(ExecutionFlow flow) {
    return configuration.isEventDriven();
  }

  public boolean requiresIncomingEventQueue(ExecutionFlow flow) {
    return flow != null && isEventDriven(flow) && (hasInEvents(flow) || sexec.isTimed(flow));
  }

  public boolean requiresInternalEventQueue(ExecutionFlow flow) {
    return flow != null && sexec.getLocalEvents(flow).iterator().hasNext();
  }

  public boolean requiresEventQueue(ExecutionFlow flow) {
    return requiresIncomingEventQueue(flow) || requiresInternalEventQueue(flow);
  }

  public boolean isQueued(Event e) {
    ExecutionFlow flow = sexec.flow(e);
    if (sexec.isLocalEvent(e)) {
      return requiresInternalEventQueue(flow);
    }
    return sexec.isInEvent(e) && requiresIncomingEventQueue(flow);
  }

  private boolean hasInEvents(ExecutionFlow flow) {
    for (Scope s : flow.getScopes()) {
      for (EventDefinition e : sexec.getEventDefinitions(s)) {
        if (sexec.isInEvent(e)) {
          return true;
        }
      }
    }
    return false;
  }
}
