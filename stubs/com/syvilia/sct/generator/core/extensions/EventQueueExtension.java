// Stand-in for the statechart framework's class EventQueueExtension (not the framework's code).
package com.syvilia.sct.generator.core.extensions;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/** Looks up the event queue members of a flow's state machine class by name; null when absent. */
public class EventQueueExtension {
  public static final String INCOMING_EVENT_QUEUE = "incomingEventQueue";
  public static final String INTERNAL_EVENT_QUEUE = "internalEventQueue";
  public static final String NEXT_EVENT = "GetNextEvent";

  @Inject
  protected StatemachineClass statemachineClass;

  public Property internalEventQueue(ExecutionFlow flow) {
    return member(flow, Property.class, INTERNAL_EVENT_QUEUE);
  }

  public Property incomingEventQueue(ExecutionFlow flow) {
    return member(flow, Property.class, INCOMING_EVENT_QUEUE);
  }

  public Operation nextEventMethod(ExecutionFlow flow) {
    return member(flow, Operation.class, NEXT_EVENT);
  }

  private <T extends Declaration> T member(ExecutionFlow flow, Class<T> kind, String name) {
    for (Declaration d : statemachineClass.stateMachineClass(flow).getFeatures()) {
      if (kind.isInstance(d) && name.equals(d.getName())) {
        return kind.cast(d);
      }
    }
    return null;
  }
}
