/*
 * Checks the generator's feature library in two ways. An entry filled with the library's default
 * values must generate the same sample code as an empty entry. A parameter set by name must be
 * read back through the genmodel entries that the C# module binds. The extension factory gets the
 * C# generator module in the instance initializer and creates every helper the tests use. generate
 * attaches the entry to a new generator model that refers to the sample statechart before running
 * the generator.
 */
package com.garvolio.create.statechart.generator.csharp;

import static com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider.FEATURE_GENERAL_FEATURES;
import static com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider.FEATURE_NAMING;
import static com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider.PARAMETER_BASE_PACKAGE;
import static com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider.PARAMETER_THREAD_SAFE_ACCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.garvolio.create.statechart.generator.csharp.example.Example;
import com.garvolio.create.statechart.generator.csharp.example.SampleStatecharts;
import com.garvolio.create.statechart.generator.csharp.features.CsharpFeatureTypeLibraryExecutableExtensionFactory;
import com.garvolio.create.statechart.generator.csharp.features.CsharpFeatureValueProvider;
import com.garvolio.create.statechart.generator.csharp.features.CsharpStatechartFeatureTypeLibraryProvider;
import com.garvolio.create.statechart.generator.csharp.features.CsharpStatechartGenmodelEntries;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgen.SGenFactory;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FeatureLibraryTest {
  private final CsharpFeatureTypeLibraryExecutableExtensionFactory factory = new CsharpFeatureTypeLibraryExecutableExtensionFactory();

  {
    // Runs as soon as the factory field exists, so the module is set before any test method calls
    // create.
    factory.setGeneratorModule(new CsharpGeneratorModule());
  }

  private GeneratorEntry defaultEntry() {
    GeneratorEntry entry = SGenFactory.eINSTANCE.createGeneratorEntry();
    // setDefaultValues writes the defaults of the statechart feature library into the new entry.
    factory.create(CsharpFeatureValueProvider.class)
        .setDefaultValues(entry, factory.create(CsharpStatechartFeatureTypeLibraryProvider.class).getLibrary());
    return entry;
  }

  private static Map<String, String> generate(final GeneratorEntry entry) {
    ExecutionFlow flow = SampleStatecharts.sample(false);
    GeneratorModel model = SGenFactory.eINSTANCE.createGeneratorModel();
    // The entry must point at the flow's source statechart and belong to a generator model before
    // it is passed to the generator.
    entry.setElementRef(flow.getSourceElement());
    model.getEntries().add(entry);
    return Example.generate(flow, entry, false);
  }

  @Test
  void entryFilledWithDefaultsGeneratesAsDefaultOptions() {
    GeneratorEntry entry = defaultEntry();
    // Thread-safe access defaults to the text false, while the base namespace and the library
    // target folder have no value at all.
    assertEquals("false", entry.getFeatureParameterValue(FEATURE_GENERAL_FEATURES, PARAMETER_THREAD_SAFE_ACCESS).getStringValue());
    assertNull(entry.getFeatureParameterValue(FEATURE_NAMING, PARAMETER_BASE_PACKAGE));
    assertNull(entry.getFeatureParameterValue(ICoreLibraryHelper.OUTLET_FEATURE, ICoreLibraryHelper.LIBRARY_TARGET_FOLDER));
    // Equal output shows that filling in these defaults changes nothing compared with leaving
    // every parameter unset.
    assertEquals(generate(SGenFactory.eINSTANCE.createGeneratorEntry()), generate(entry));
  }

  @Test
  void optionSetByNameIsReadBack() {
    GeneratorEntry entry = defaultEntry();
    entry.getFeatureConfiguration(FEATURE_GENERAL_FEATURES).setParameterValue(PARAMETER_THREAD_SAFE_ACCESS, "true");
    // Asked for the base genmodel entries type, the factory returns the statechart subtype, so the
    // reads below go through the statechart-specific binding.
    CsharpGenmodelEntries entries = factory.create(CsharpGenmodelEntries.class);
    assertTrue(entries instanceof CsharpStatechartGenmodelEntries);
    // The string true set above reads back as a boolean, and the timer service option, left at its
    // default, reads false.
    assertTrue(entries.isThreadSafeAccess(entry));
    assertFalse(entries.createTimerService(entry));
  }
}
