// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.extensions;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import java.util.ArrayList;
import java.util.List;

/** Shadow events: local events of a flow that mirror (are traced to) out events of child statecharts. */
@Singleton
public class ShadowEventExtensions {
  @Inject protected SExecExtensions sexec;
  @Inject protected EventBuffer eventBuffer;
  @Inject protected OriginTracing originTracing;

  /** The flow's local EventDefinitions traced to a child-statechart variable and its event, in model order. */
  public Iterable<Event> getShadowEvents(ExecutionFlow flow) {
    List<Event> result = new ArrayList<>();
    for (EventDefinition e : sexec.getLocalEvents(flow)) {
      if (eventBuffer.originEvent(e) != null
          && originTracing.getOriginTraces(e).stream().anyMatch(VariableDefinition.class::isInstance)) {
        result.add(e);
      }
    }
    return result;
  }

  /** The local event of e's flow whose origin is the out event e, or null. */
  public Event getLocalOutEvent(Event e) {
    ExecutionFlow flow = sexec.flow(e);
    if (flow == null) {
      return null;
    }
    for (EventDefinition local : sexec.getLocalEvents(flow)) {
      if (eventBuffer.originEvent(local) == e) {
        return local;
      }
    }
    return null;
  }
}
