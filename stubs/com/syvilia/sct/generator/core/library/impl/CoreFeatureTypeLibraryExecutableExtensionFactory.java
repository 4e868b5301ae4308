// Stand-in for the statechart framework's class CoreFeatureTypeLibraryExecutableExtensionFactory (not the framework's code).
package com.syvilia.sct.generator.core.library.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.syvilia.sct.generator.core.GeneratorHostModule;

/**
 * Creates the classes a generator registers for its feature type library (library provider,
 * default value provider) with an injector of the host's module (outside a run) and the
 * generator's module, which the host takes from its registration of the generator.
 */
public class CoreFeatureTypeLibraryExecutableExtensionFactory {
  private Module generatorModule;

  private Injector injector;

  public synchronized void setGeneratorModule(Module module) {
    generatorModule = module;
    injector = null;
  }

  public <T> T create(Class<T> type) {
    return getInjector().getInstance(type);
  }

  protected synchronized Injector getInjector() {
    if (injector == null) {
      injector = generatorModule == null ? Guice.createInjector(new GeneratorHostModule())
          : Guice.createInjector(new GeneratorHostModule(), generatorModule);
    }
    return injector;
  }
}
