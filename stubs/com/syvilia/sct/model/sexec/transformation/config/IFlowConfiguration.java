// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.transformation.config;

import com.google.inject.ImplementedBy;

/** How the generated state machine runs: cycle-based or event-driven. The host binds one per run. */
@ImplementedBy(FlowConfiguration.class)
public interface IFlowConfiguration {
  boolean isCycleBased();

  boolean isEventDriven();
}
