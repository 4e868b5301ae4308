/*
 * Checks how generator options change the sample's output: base namespace, generated file
 * extension, library folder and timer service. The namespace is set on a generator entry directly.
 * The others go through the example runner's command-line options and are checked against the
 * ordered list of produced paths.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider;
import com.garvolio.create.statechart.generator.csharp.example.Example;
import com.garvolio.create.statechart.generator.csharp.example.SampleStatecharts;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.sgraph.Statechart;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class GeneratorOptionsTest {
  @Test
  void baseNamespaceJoinedWithTheStatechartNamespaceEnclosesTheClassAndTheTimerFiles() {
    ExecutionFlow flow = SampleStatecharts.sample();
    ((Statechart) flow.getSourceElement()).setNamespace("Lights");
    GeneratorEntry entry = SGenFactory.eINSTANCE.createGeneratorEntry();
    entry.setElementRef(flow.getSourceElement());
    entry.setFeatureParameterValue(new CsharpFeatureTypeLibraryProvider().getLibrary(),
        CsharpFeatureTypeLibraryProvider.FEATURE_NAMING, CsharpFeatureTypeLibraryProvider.PARAMETER_BASE_PACKAGE, "Com.Acme");
    Map<String, String> files = Example.generate(flow, entry, false);
    assertTrue(files.get("Sample.cs").contains("\nnamespace Com.Acme.Lights\n{\n\tpublic class Sample : ICycleBasedStatemachine, ITimed {"));
    assertTrue(files.get("ITimed.cs").contains("\nnamespace Com.Acme.Lights\n{\n"));
    // With no namespace set, no namespace block is written.
    assertFalse(Example.run().get("Sample.cs").contains("namespace"));
  }

  @Test
  void generatedFileExtensionNamesTheFixedLibraryFilesGCs() {
    // Only the fixed timer files take the .g.cs extension. The statemachine and its interface
    // files keep .cs.
    assertEquals(List.of("Sample.cs", "IStatemachine.cs", "ICycleBasedStatemachine.cs", "ITimed.g.cs", "ITimerService.g.cs",
        "VirtualTimer.g.cs"), List.copyOf(Example.run("--generated-extension").keySet()));
  }

  @Test
  void libraryFolderTakesTheLibraryFilesButNotTheStatemachine() {
    // Library paths get the folder prefix, while Sample.cs stays at the top level.
    assertEquals(List.of("Sample.cs", "lib/IStatemachine.cs", "lib/ICycleBasedStatemachine.cs", "lib/ITimed.cs",
        "lib/ITimerService.cs", "lib/VirtualTimer.cs"), List.copyOf(Example.run("--library-folder", "lib").keySet()));
  }

  @Test
  void timerServiceWritesTheTimerFilesForAnEventDrivenMachineWithoutTimeEvents() {
    // Without time events, an event-driven machine gets no timer files. The timer-service option
    // adds them, but the class still does not implement ITimed.
    assertEquals(List.of("Sample.cs", "IStatemachine.cs", "IEventDrivenStatemachine.cs"),
        List.copyOf(Example.run("--event-driven", "--no-time-events").keySet()));
    Map<String, String> files = Example.run("--event-driven", "--no-time-events", "--timer-service");
    assertTrue(files.keySet().containsAll(List.of("ITimed.cs", "ITimerService.cs", "VirtualTimer.cs")));
    assertFalse(files.get("Sample.cs").contains("ITimed"));
  }
}
