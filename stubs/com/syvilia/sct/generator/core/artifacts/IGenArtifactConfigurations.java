// Stand-in for the statechart framework's class IGenArtifactConfigurations (not the framework's code).
package com.syvilia.sct.generator.core.artifacts;

import com.google.inject.ImplementedBy;
import java.util.List;

/** The output files registered for one generation run, in registration order. */
@ImplementedBy(DefaultGenArtifactConfigurations.class)
public interface IGenArtifactConfigurations {

  /** Registers a file: its name, a location key (e.g. "DEFAULT_OUTPUT") and the object written later. */
  void configure(String name, String outputName, Object artifact);

  List<GenArtifactConfiguration> getConfigurations();

  /** One registered file. */
  class GenArtifactConfiguration {
    private final String name;
    private final String outputName;
    private final Object artifact;
    private boolean skip;

    public GenArtifactConfiguration(String name, String outputName, Object artifact) {
      this.name = name;
      this.outputName = outputName;
      this.artifact = artifact;
    }

    public String getName() {
      return name;
    }

    public String getOutputName() {
      return outputName;
    }

    public Object getArtifact() {
      return artifact;
    }

    public boolean getSkip() {
      return skip;
    }

    public void setSkip(boolean skip) {
      this.skip = skip;
    }
  }
}
