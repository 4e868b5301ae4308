package com.garvolio.create.base.generator.csharp.features;

import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.SGenFactory;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The generator features of the C# generator: their names, parameters and default values.
 */
public class CsharpFeatureTypeLibraryProvider {
  public static final String LIBRARY_NAME = "C# Generator";

  public static final String FEATURE_GENERAL_FEATURES = "GeneralFeatures";

  /** Create the timer service files even if the state machine needs none. */
  public static final String PARAMETER_TIMER_SERVICE = "timerService";

  /** Guard the state machine's public methods with a semaphore and make them async. */
  public static final String PARAMETER_THREAD_SAFE_ACCESS = "threadSafeAccess";

  /** Name the fixed library files *.g.cs instead of *.cs. */
  public static final String PARAMETER_GENERATED_FILE_EXTENSION = "generatedFileExtension";

  public static final String FEATURE_TRACING = "Tracing";

  /** Raise generic trace events of the state machine. */
  public static final String PARAMETER_TRACING_GENERIC = "generic";

  public static final String FEATURE_NAMING = "Naming";

  /** Namespace prefix of all generated state machines. */
  public static final String PARAMETER_BASE_PACKAGE = "basePackage";

  /**
   * Default values by feature and parameter; parameters without a default are unset.
   */
  protected static final Map<String, Map<String, String>> DEFAULTS = new LinkedHashMap<>();

  static {
    // All defaults are strings. The boolean parameters are read back by parsing this text.
    Map<String, String> general = new LinkedHashMap<>();
    general.put(PARAMETER_TIMER_SERVICE, "false");
    general.put(PARAMETER_THREAD_SAFE_ACCESS, "false");
    general.put(PARAMETER_GENERATED_FILE_EXTENSION, "false");
    DEFAULTS.put(FEATURE_GENERAL_FEATURES, general);
    Map<String, String> tracing = new LinkedHashMap<>();
    tracing.put(PARAMETER_TRACING_GENERIC, "false");
    DEFAULTS.put(FEATURE_TRACING, tracing);
    Map<String, String> naming = new LinkedHashMap<>();
    // A null value keeps the parameter in the library without a default.
    naming.put(PARAMETER_BASE_PACKAGE, null);
    DEFAULTS.put(FEATURE_NAMING, naming);
  }

  private FeatureTypeLibrary library;

  /**
   * The feature type library with all features and parameters above, each with its default.
   */
  public synchronized FeatureTypeLibrary getLibrary() {
    // Built once. Later changes to DEFAULTS do not reach an existing library.
    if (this.library == null) {
      this.library = SGenFactory.eINSTANCE.createFeatureTypeLibrary();
      this.library.setName(LIBRARY_NAME);
      DEFAULTS.forEach((feature, parameters) -> {
        FeatureType type = SGenFactory.eINSTANCE.createFeatureType();
        type.setName(feature);
        parameters.forEach((name, defaultValue) -> {
          FeatureParameter p = SGenFactory.eINSTANCE.createFeatureParameter();
          p.setName(name);
          p.setDefaultValue(defaultValue);
          type.getParameters().add(p);
        });
        this.library.getTypes().add(type);
      });
    }
    return this.library;
  }

  /**
   * The default of a parameter, or null when it has none.
   */
  public String defaultValue(final String feature, final String parameter) {
    Map<String, String> parameters = DEFAULTS.get(feature);
    // An unknown feature or parameter gives null, which the boolean readers treat as false.
    return parameters == null ? null : parameters.get(parameter);
  }
}
