// Stand-in for the statechart framework's generator host setup, GeneratorHostModule (not the framework's code).
package com.syvilia.sct.generator.core;

import com.google.inject.AbstractModule;
import com.syvilia.sct.model.sexec.transformation.config.FlowConfiguration;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The host's bindings for one generator run: the entry being generated and the flow configuration
 * (cycle-based or event-driven). The host's other defaults come from @ImplementedBy on its interfaces.
 */
public class GeneratorHostModule extends AbstractModule {
  private final GeneratorEntry entry;
  private final IFlowConfiguration flowConfiguration;

  public GeneratorHostModule(GeneratorEntry entry, boolean eventDriven) {
    this.entry = entry;
    this.flowConfiguration = new FlowConfiguration(eventDriven);
  }

  @Override
  protected void configure() {
    bind(GeneratorEntry.class).toInstance(entry);
    bind(IFlowConfiguration.class).toInstance(flowConfiguration);
  }
}
