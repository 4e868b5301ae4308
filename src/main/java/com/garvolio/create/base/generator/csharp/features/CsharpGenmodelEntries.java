package com.garvolio.create.base.generator.csharp.features;

import com.google.inject.Inject;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * Reads the C# generator options of a generator entry. An option the entry does not set has the
 * default the feature library declares.
 */
public class CsharpGenmodelEntries {
  @Inject
  protected CsharpFeatureTypeLibraryProvider libraryProvider;

  public boolean tracingGeneric(final GeneratorEntry entry) {
    return this.booleanValue(entry, CsharpFeatureTypeLibraryProvider.FEATURE_TRACING,
        CsharpFeatureTypeLibraryProvider.PARAMETER_TRACING_GENERIC);
  }

  public boolean isThreadSafeAccess(final GeneratorEntry entry) {
    return this.booleanValue(entry, CsharpFeatureTypeLibraryProvider.FEATURE_GENERAL_FEATURES,
        CsharpFeatureTypeLibraryProvider.PARAMETER_THREAD_SAFE_ACCESS);
  }

  /**
   * Whether the fixed library files get the extension ".g.cs".
   */
  public boolean getGeneratedFileExtension(final GeneratorEntry entry) {
    return this.booleanValue(entry, CsharpFeatureTypeLibraryProvider.FEATURE_GENERAL_FEATURES,
        CsharpFeatureTypeLibraryProvider.PARAMETER_GENERATED_FILE_EXTENSION);
  }

  public boolean createTimerService(final GeneratorEntry entry) {
    return this.booleanValue(entry, CsharpFeatureTypeLibraryProvider.FEATURE_GENERAL_FEATURES,
        CsharpFeatureTypeLibraryProvider.PARAMETER_TIMER_SERVICE);
  }

  /**
   * The base package (namespace prefix) parameter, or null when the entry does not set it.
   */
  public FeatureParameterValue getBasePackageParameter(final GeneratorEntry entry) {
    // A null entry gives null.
    return entry == null ? null : entry.getFeatureParameterValue(CsharpFeatureTypeLibraryProvider.FEATURE_NAMING,
        CsharpFeatureTypeLibraryProvider.PARAMETER_BASE_PACKAGE);
  }

  /**
   * The namespace of the generated code: the base package, or null when it is not set.
   */
  public String getBaseNamespace(final GeneratorEntry entry) {
    FeatureParameterValue parameter = this.getBasePackageParameter(entry);
    String value = parameter == null ? null : parameter.getStringValue();
    // A value that is only whitespace counts as unset. For example, " a.b " gives "a.b".
    return value == null || value.trim().isEmpty() ? null : value.trim();
  }

  protected boolean booleanValue(final GeneratorEntry entry, final String feature, final String parameter) {
    FeatureParameterValue value = entry == null ? null : entry.getFeatureParameterValue(feature, parameter);
    // Any value the entry sets, even an empty one, replaces the default. Only a missing value
    // falls back to it.
    String text = value != null ? value.getStringValue() : this.libraryProvider.defaultValue(feature, parameter);
    // Case-insensitive after trimming: " TRUE " is true. Any other text, such as "yes", is false,
    // and so is null.
    return text != null && Boolean.parseBoolean(text.trim());
  }
}
