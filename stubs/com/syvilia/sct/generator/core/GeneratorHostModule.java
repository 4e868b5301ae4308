// Stand-in for the statechart framework's generator host setup, GeneratorHostModule (not the framework's code).
package com.syvilia.sct.generator.core;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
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

  /** The host's module outside a generator run (feature libraries): there is no entry to inject. */
  public GeneratorHostModule() {
    this(null, false);
  }

  public GeneratorHostModule(GeneratorEntry entry, boolean eventDriven) {
    this.entry = entry;
    this.flowConfiguration = new FlowConfiguration(eventDriven);
  }

  @Override
  protected void configure() {
    if (entry != null) {
      bind(GeneratorEntry.class).toInstance(entry);
    } else {
      bind(GeneratorEntry.class).toProvider((Provider<GeneratorEntry>) () -> {
        throw new IllegalStateException("no generator entry outside a generator run");
      });
    }
    bind(IFlowConfiguration.class).toInstance(flowConfiguration);
  }
}
