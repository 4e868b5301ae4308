// Stand-in for the statechart framework's class CoreLibraryDefaultFeatureValueProvider (not the framework's code).
package com.syvilia.sct.generator.core.library.impl;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * Gives a new generator entry the default values of the core library and of the generator's
 * library: every parameter with a default that the entry does not set yet gets it (parameters
 * without a default stay unset).
 */
public class CoreLibraryDefaultFeatureValueProvider {
  @Inject
  protected ICoreLibraryHelper coreLibraryHelper;

  public void setDefaultValues(GeneratorEntry entry, FeatureTypeLibrary generatorLibrary) {
    setDefaultValues(entry, coreLibraryHelper.getCoreLibrary(), generatorLibrary);
  }

  protected void setDefaultValues(GeneratorEntry entry, FeatureTypeLibrary... libraries) {
    for (FeatureTypeLibrary library : libraries) {
      for (FeatureType type : library.getTypes()) {
        for (FeatureParameter p : type.getParameters()) {
          if (p.getDefaultValue() != null && entry.getFeatureParameterValue(type.getName(), p.getName()) == null) {
            entry.setFeatureParameterValue(library, type.getName(), p.getName(), p.getDefaultValue());
          }
        }
      }
    }
  }
}
