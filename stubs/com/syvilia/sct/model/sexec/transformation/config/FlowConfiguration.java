// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.transformation.config;

/** Cycle-based unless made with eventDriven = true. */
public class FlowConfiguration implements IFlowConfiguration {
  private final boolean eventDriven;

  public FlowConfiguration() {
    this(false);
  }

  public FlowConfiguration(boolean eventDriven) {
    this.eventDriven = eventDriven;
  }

  @Override
  public boolean isCycleBased() {
    return !eventDriven;
  }

  @Override
  public boolean isEventDriven() {
    return eventDriven;
  }
}
