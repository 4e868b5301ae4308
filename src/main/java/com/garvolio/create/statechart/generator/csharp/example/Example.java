package com.garvolio.create.statechart.generator.csharp.example;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider;
import com.garvolio.create.statechart.generator.csharp.CsharpGeneratorModule;
import com.garvolio.create.statechart.generator.csharp.features.CsharpFeatureTypeLibraryExecutableExtensionFactory;
import com.garvolio.create.statechart.generator.csharp.features.CsharpFeatureValueProvider;
import com.garvolio.create.statechart.generator.csharp.features.CsharpStatechartFeatureTypeLibraryProvider;
import com.syvilia.sct.generator.core.GeneratorHostModule;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryExecutableExtensionFactory;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgen.SGenFactory;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Does the host's part of a generator run: builds the flow of a sample statechart and a generator
 * entry from the command line options, creates the injector from the host's and the generator's
 * modules and lets the generator write the files under the output folder.
 *
 * <pre>
 * Example [--out DIR] [--event-driven] [--debug] [--tracing] [--thread-safe] [--generated-extension]
 *         [--timer-service] [--base-namespace NS] [--library-folder DIR] [--submachine] [--no-time-events]
 * </pre>
 */
public class Example {
  public static void main(final String[] args) throws IOException {
    Path out = Path.of("target/example");
    // Only the output folder is read here; run skips "--out" with its value. Stopping one short of
    // the end leaves a trailing "--out" without a value to run, which rejects it.
    for (int i = 0; i < args.length - 1; i++) {
      if (args[i].equals("--out")) {
        out = Path.of(args[i + 1]);
      }
    }
    for (Map.Entry<String, String> file : run(args).entrySet()) {
      Path path = out.resolve(file.getKey());
      // toAbsolutePath guarantees a parent even when out resolves to a bare file name, e.g. with
      // an empty output path.
      Files.createDirectories(path.toAbsolutePath().getParent());
      Files.writeString(path, file.getValue(), StandardCharsets.UTF_8);
      System.out.println(path);
    }
  }

  /**
   * Builds the sample's flow and a generator entry from the command line options and runs the
   * generator on them; returns the files it wrote (see {@link #generate}), for several flows all
   * of them (a file written again keeps its first place).
   */
  public static Map<String, String> run(final String... args) {
    boolean eventDriven = false;
    boolean debug = false;
    boolean submachine = false;
    boolean timed = true;
    boolean tracing = false;
    // the generator's feature library classes, made by its extension factory; a new entry gets the defaults
    CoreFeatureTypeLibraryExecutableExtensionFactory factory = new CsharpFeatureTypeLibraryExecutableExtensionFactory();
    factory.setGeneratorModule(new CsharpGeneratorModule());
    FeatureTypeLibrary library = factory.create(CsharpStatechartFeatureTypeLibraryProvider.class).getLibrary();
    GeneratorEntry entry = SGenFactory.eINSTANCE.createGeneratorEntry();
    // Defaults are set before the options are read, so each option overrides its default.
    factory.create(CsharpFeatureValueProvider.class).setDefaultValues(entry, library);
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        // The value is consumed here only so it is not read as an option.
        case "--out" -> value(args, ++i);
        case "--event-driven" -> eventDriven = true;
        case "--debug" -> debug = true;
        case "--submachine" -> submachine = true;
        case "--no-time-events" -> timed = false;
        // Tracing also changes the flow: trace steps are added to it below.
        case "--tracing" -> {
          tracing = true;
          entry.setFeatureParameterValue(library, CsharpFeatureTypeLibraryProvider.FEATURE_TRACING,
              CsharpFeatureTypeLibraryProvider.PARAMETER_TRACING_GENERIC, "true");
        }
        case "--thread-safe" -> entry.setFeatureParameterValue(library, CsharpFeatureTypeLibraryProvider.FEATURE_GENERAL_FEATURES,
            CsharpFeatureTypeLibraryProvider.PARAMETER_THREAD_SAFE_ACCESS, "true");
        case "--generated-extension" -> entry.setFeatureParameterValue(library,
            CsharpFeatureTypeLibraryProvider.FEATURE_GENERAL_FEATURES,
            CsharpFeatureTypeLibraryProvider.PARAMETER_GENERATED_FILE_EXTENSION, "true");
        case "--timer-service" -> entry.setFeatureParameterValue(library, CsharpFeatureTypeLibraryProvider.FEATURE_GENERAL_FEATURES,
            CsharpFeatureTypeLibraryProvider.PARAMETER_TIMER_SERVICE, "true");
        case "--base-namespace" -> entry.setFeatureParameterValue(library, CsharpFeatureTypeLibraryProvider.FEATURE_NAMING,
            CsharpFeatureTypeLibraryProvider.PARAMETER_BASE_PACKAGE, value(args, ++i));
        // The library folder is a parameter of the core library's outlet feature, not of the C#
        // library.
        case "--library-folder" -> entry.setFeatureParameterValue(factory.create(ICoreLibraryHelper.class).getCoreLibrary(),
            ICoreLibraryHelper.OUTLET_FEATURE,
            ICoreLibraryHelper.LIBRARY_TARGET_FOLDER, value(args, ++i));
        // Any unknown option fails the run before anything is generated.
        default -> throw new IllegalArgumentException("unknown option " + args[i]);
      }
    }
    // with --submachine the model has two entries, Sample (run as sub machine) and Parent
    List<ExecutionFlow> flows = submachine ? SampleStatecharts.submachineFlows(eventDriven)
        : List.of(SampleStatecharts.sample(eventDriven, timed));
    GeneratorModel model = SGenFactory.eINSTANCE.createGeneratorModel();
    Map<String, String> files = new LinkedHashMap<>();
    for (ExecutionFlow flow : flows) {
      // Debug logger and trace steps change the flow, so they must be added before generate.
      if (debug) {
        SampleStatecharts.withDebugLogger(flow);
      }
      if (tracing) {
        SampleStatecharts.withTraceSteps(flow);
      }
      // The first flow uses the entry itself and later flows a copy of it. Each copy keeps the
      // options set above but gets its own element reference.
      GeneratorEntry flowEntry = model.getEntries().isEmpty() ? entry : EcoreUtil.copy(entry);
      flowEntry.setElementRef(flow.getSourceElement());
      model.getEntries().add(flowEntry);
      // A path written again keeps its first place in the map, with the later content.
      files.putAll(generate(flow, flowEntry, eventDriven));
    }
    return files;
  }

  /**
   * Runs the generator on the flow and returns the files it wrote (path relative to the output
   * folder to content), in the order written. Library files go to the entry's library target
   * folder, if it sets one.
   */
  public static Map<String, String> generate(final ExecutionFlow flow, final GeneratorEntry entry, final boolean eventDriven) {
    // A new injector for each flow, because the host module is built for this entry and mode.
    Injector injector = Guice.createInjector(new GeneratorHostModule(entry, eventDriven), new CsharpGeneratorModule());
    FeatureParameterValue libraryFolder = injector.getInstance(ICoreLibraryHelper.class).getLibraryTargetFolderValue(entry);
    // Without a library folder value, library files go to the root of the output folder.
    InMemoryFileSystemAccess fsa = new InMemoryFileSystemAccess(libraryFolder == null ? null : libraryFolder.getStringValue());
    injector.getInstance(IExecutionFlowGenerator.class).generate(flow, entry, fsa);
    return fsa.files;
  }

  private static String value(final String[] args, final int i) {
    // The caller has already advanced i past the option, so args[i - 1] is the option itself.
    if (i >= args.length) {
      throw new IllegalArgumentException("missing value for " + args[i - 1]);
    }
    return args[i];
  }

  /** Keeps the files: DEFAULT_OUTPUT in the output folder, LIBRARY_TARGET_FOLDER in the library folder. */
  public static class InMemoryFileSystemAccess implements ISCTFileSystemAccess {
    public final Map<String, String> files = new LinkedHashMap<>();

    private final String libraryFolder;

    public InMemoryFileSystemAccess(final String libraryFolder) {
      this.libraryFolder = libraryFolder;
    }

    @Override
    public void generateFile(final String fileName, final CharSequence contents) {
      generateFile(fileName, DEFAULT_OUTPUT, contents);
    }

    @Override
    public void generateFile(final String fileName, final String outputConfigurationName, final CharSequence contents) {
      String path = fileName;
      // An empty library folder counts as none.
      if (LIBRARY_TARGET_FOLDER.equals(outputConfigurationName) && libraryFolder != null && !libraryFolder.isEmpty()) {
        path = libraryFolder + "/" + fileName;
      } else if (!DEFAULT_OUTPUT.equals(outputConfigurationName) && !LIBRARY_TARGET_FOLDER.equals(outputConfigurationName)) {
        // Any other output configuration fails rather than being mixed into the output folder.
        throw new IllegalArgumentException("unknown output configuration " + outputConfigurationName);
      }
      // A file written again replaces the content and keeps its place.
      files.put(path, contents.toString());
    }

    @Override
    public void deleteFile(final String fileName) {
      // The key is the name as passed. A library file stored with the folder prefix is removed
      // only when the name carries that prefix.
      files.remove(fileName);
    }
  }
}
