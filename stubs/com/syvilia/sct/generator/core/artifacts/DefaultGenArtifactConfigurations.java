// Stand-in for the statechart framework's default IGenArtifactConfigurations (not the framework's code).
package com.syvilia.sct.generator.core.artifacts;

import com.google.inject.Singleton;
import java.util.ArrayList;
import java.util.List;

/** Collects the registrations of one run (one injector) in order. */
@Singleton
public class DefaultGenArtifactConfigurations implements IGenArtifactConfigurations {
  private final List<GenArtifactConfiguration> configurations = new ArrayList<>();

  @Override
  public void configure(String name, String outputName, Object artifact) {
    configurations.add(new GenArtifactConfiguration(name, outputName, artifact));
  }

  @Override
  public List<GenArtifactConfiguration> getConfigurations() {
    return configurations;
  }
}
