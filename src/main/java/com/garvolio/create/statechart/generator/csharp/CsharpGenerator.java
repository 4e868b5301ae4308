/*
 * Turns an execution flow into C# source files in two phases. initGenerationArtifacts transforms
 * the flow into a code model and registers every artifact to emit with the shared locations
 * registry, each under a file name and an output key. The artifacts are compilation units wrapped
 * in CSharpFile objects plus fixed library artifacts. generateArtifacts then walks those
 * registrations and writes each one that is not skipped, so generate must run the two phases in
 * that order. Library packages are picked from the statemachine library by searching for the
 * package that contains a given interface type, and which ones are registered depends on the
 * tracing, debug, timing, submachine and event-driven settings.
 */
package com.garvolio.create.statechart.generator.csharp;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.garvolio.create.base.generator.core.artifacts.IContent;
import com.garvolio.create.base.generator.csharp.artifacts.CSharpFile;
import com.garvolio.create.base.generator.csharp.artifacts.CsharpITimed;
import com.garvolio.create.base.generator.csharp.artifacts.CsharpITimerService;
import com.garvolio.create.base.generator.csharp.artifacts.CsharpLogger;
import com.garvolio.create.base.generator.csharp.artifacts.CsharpVirtualTimer;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpCompilationUnit;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNamespace;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpStatemachineLibrary;
import com.garvolio.create.base.generator.csharp.transformation.TimerNamespaceTransformation;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineCodeModel;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineEvents;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineNaming;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpTraceEvent;
import com.garvolio.create.statechart.generator.csharp.features.CsharpStatechartGenmodelEntries;
import com.garvolio.create.statechart.generator.csharp.transformation.ExecFlow2stmClassTransformation;
import com.garvolio.create.statechart.generator.csharp.transformation.SctTypes2CsharpTypesTransformation;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations.GenArtifactConfiguration;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.extensions.CodeModelGeneratorExtension;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.ExecutionDebugging;
import com.syvilia.sct.model.sexec.concepts.PropertyBinder;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CsharpGenerator implements IExecutionFlowGenerator {
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected CodeModelGeneratorExtension _codeModelGeneratorExtension;
  
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected IFlowConfiguration _iFlowConfiguration;
  
  @Inject
  private IGenArtifactConfigurations locations;
  
  @Inject
  private CsharpITimed timedInterface;
  
  @Inject
  private CsharpITimerService timerServiceInterface;
  
  @Inject
  private CsharpLogger loggerImpl;
  
  @Inject
  private CsharpVirtualTimer virtualTimer;
  
  @Inject
  protected Provider<CSharpFile> fileProvider;
  
  @Inject
  @Extension
  protected CsharpStatemachineLibrary _csharpStatemachineLibrary;
  
  @Inject
  @Extension
  protected CsharpStatechartGenmodelEntries _csharpStatechartGenmodelEntries;
  
  @Inject
  protected Provider<ExecFlow2stmClassTransformation> exec2StmProvider;
  
  @Inject
  protected Provider<SctTypes2CsharpTypesTransformation> sctTypes2CsharpTypesProvider;
  
  @Inject
  @Extension
  protected CsharpNamespace _csharpNamespace;
  
  @Inject
  @Extension
  protected CsharpTraceEvent _csharpTraceEvent;
  
  @Inject
  @Extension
  protected CsharpCompilationUnit _csharpCompilationUnit;
  
  @Inject
  @Extension
  protected CsharpStatemachineEvents _csharpStatemachineEvents;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected ICoreLibraryHelper _iCoreLibraryHelper;
  
  @Inject
  @Extension
  protected ExecutionDebugging _executionDebugging;
  
  @Inject
  @Extension
  protected TimerNamespaceTransformation _timerNamespaceTransformation;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  @Inject
  @Extension
  protected PropertyBinder _propertyBinder;
  
  @Inject
  @Extension
  protected CsharpStatemachineCodeModel _csharpStatemachineCodeModel;
  
  @Override
  public void generate(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
    // Configuration has to come first because generateArtifacts writes only what has been
    // registered in locations by then.
    this.initGenerationArtifacts(flow, entry, this.locations);
    this.generateArtifacts(flow, entry, fsa, this.locations);
  }
  
  public void initGenerationArtifacts(final ExecutionFlow flow, final GeneratorEntry entry, final IGenArtifactConfigurations locations) {
    {
      // The suffix applies only to the fixed library artifacts registered by name below, e.g.
      // "ITimed" becomes "ITimed.g.cs" when the generated-extension option is on and "ITimed.cs"
      // otherwise; compilation units take their name from CSharpFile.fileName() instead.
      String _xifexpression = null;
      boolean _generatedFileExtension = this._csharpStatechartGenmodelEntries.getGeneratedFileExtension(entry);
      if (_generatedFileExtension) {
        _xifexpression = ".g.cs";
      } else {
        _xifexpression = ".cs";
      }
      final String suffix = _xifexpression;
      // The type transformation, class definition and flow transformation run before addNamespace,
      // which puts the flow's implementation class into a new namespace package; its return value
      // is not used here.
      this.sctTypes2CsharpTypesProvider.get().transform(flow);
      this._codeModelGeneratorExtension.defineClass(flow, entry);
      this.exec2StmProvider.get().transform(flow);
      this.addNamespace(flow, entry);
      boolean _tracingGeneric = this._csharpStatechartGenmodelEntries.tracingGeneric(entry);
      // With generic tracing, both trace event units go to the library output, and the
      // statemachine class gains three features in this order: the trace event enumeration, a
      // trace event property, and an out-event accessor for that property.
      if (_tracingGeneric) {
        this.configureCompilationUnit(this._csharpTraceEvent.traceEventUnit(), this.getLibraryOutput(entry));
        this.configureCompilationUnit(this._csharpTraceEvent.traceEventTypeUnit(), 
          this.getLibraryOutput(entry));
        EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
        final EnumerationType traceEventFeature = this._csharpTraceEvent.traceEventFeature(flow);
        _features.add(traceEventFeature);
        final Property traceEventForStm = this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(flow));
        EList<Declaration> _features_1 = this._statemachineClass.stateMachineClass(flow).getFeatures();
        _features_1.add(traceEventForStm);
        EList<Declaration> _features_2 = this._statemachineClass.stateMachineClass(flow).getFeatures();
        Operation _defineOutEventAccessors = this._csharpStatemachineEvents.defineOutEventAccessors(traceEventForStm);
        final Procedure1<Operation> _function = (Operation it) -> {
          this._typeBuilder._protected(it);
        };
        // operator_doubleArrow runs the lambda on the accessor and returns the same operation, so
        // it is already protected when added to the class features.
        Operation _doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_defineOutEventAccessors, _function);
        _features_2.add(_doubleArrow);
      }
      boolean _appliesDebugExecution = this._executionDebugging.appliesDebugExecution(flow);
      // The logger artifact is registered only when the flow applies debug execution; it uses the
      // suffix and the library output key.
      if (_appliesDebugExecution) {
        String _plus = ("Logger" + suffix);
        String _libraryOutput = this.getLibraryOutput(entry);
        locations.configure(_plus, _libraryOutput, this.loggerImpl);
      }
      // The implementation class unit always goes to "DEFAULT_OUTPUT", even when a library target
      // folder is set.
      this.configureCompilationUnit(this._csharpStatemachineCodeModel.implementationClassCompilationUnit(flow), 
        "DEFAULT_OUTPUT");
      // Matches a package when any element at any depth under it (eAllContents) is the
      // statemachine interface by identity (==), not by equality or name.
      final Function1<com.syvilia.base.types.Package, Boolean> _function_1 = (com.syvilia.base.types.Package it) -> {
        final Function1<ComplexType, Boolean> _function_2 = (ComplexType it_1) -> {
          ComplexType _statemachineInterface = this._csharpStatemachineLibrary.statemachineInterface();
          return Boolean.valueOf((it_1 == _statemachineInterface));
        };
        return Boolean.valueOf(IteratorExtensions.<ComplexType>exists(Iterators.<ComplexType>filter(it.eAllContents(), ComplexType.class), _function_2));
      };
      // Only direct members of the statemachine library that are packages are searched, and the
      // first match wins; with no match findFirst yields null, which is then passed to
      // configureCompilationUnit.
      com.syvilia.base.types.Package _findFirst = IterableExtensions.<com.syvilia.base.types.Package>findFirst(
        Iterables.<com.syvilia.base.types.Package>filter(this._csharpStatemachineLibrary.statemachineLibrary().getMember(), 
          com.syvilia.base.types.Package.class), _function_1);
      this.configureCompilationUnit(_findFirst, this.getLibraryOutput(entry));
      // Timer support is registered if any one of three conditions holds, e.g. an event-driven
      // flow with no time events still gets ITimed, ITimerService and VirtualTimer when the entry
      // asks for a timer service.
      if ((this._iFlowConfiguration.isCycleBased() || this._sExecExtensions.isTimed(flow) || this._csharpStatechartGenmodelEntries.createTimerService(entry))) {
        final Function1<com.syvilia.base.types.Package, Boolean> _function_2 = (com.syvilia.base.types.Package it) -> {
          final Function1<ComplexType, Boolean> _function_3 = (ComplexType it_1) -> {
            ComplexType _cycleBasedStatemachineInterface = this._csharpStatemachineLibrary.cycleBasedStatemachineInterface();
            return Boolean.valueOf((it_1 == _cycleBasedStatemachineInterface));
          };
          return Boolean.valueOf(IteratorExtensions.<ComplexType>exists(Iterators.<ComplexType>filter(it.eAllContents(), ComplexType.class), _function_3));
        };
        // Same search as above, this time for the package holding the cycle-based statemachine
        // interface.
        com.syvilia.base.types.Package _findFirst_1 = IterableExtensions.<com.syvilia.base.types.Package>findFirst(
          Iterables.<com.syvilia.base.types.Package>filter(this._csharpStatemachineLibrary.statemachineLibrary().getMember(), 
            com.syvilia.base.types.Package.class), _function_2);
        this.configureCompilationUnit(_findFirst_1, this.getLibraryOutput(entry));
        // Runs once here, before the three timer library artifacts are registered.
        this._timerNamespaceTransformation.transformTimerFeaturesNamespace();
        String _plus_1 = ("ITimed" + suffix);
        String _libraryOutput_1 = this.getLibraryOutput(entry);
        locations.configure(_plus_1, _libraryOutput_1, this.timedInterface);
        String _plus_2 = ("ITimerService" + suffix);
        String _libraryOutput_2 = this.getLibraryOutput(entry);
        locations.configure(_plus_2, _libraryOutput_2, this.timerServiceInterface);
        String _plus_3 = ("VirtualTimer" + suffix);
        String _libraryOutput_3 = this.getLibraryOutput(entry);
        locations.configure(_plus_3, _libraryOutput_3, this.virtualTimer);
      }
      boolean _appliesSubMachine = this._subMachine.appliesSubMachine(flow);
      // Submachine support needs two library packages, one holding the sub-statemachine interface
      // and one holding the submachine context interface, each resolved by the same identity
      // search.
      if (_appliesSubMachine) {
        final Function1<com.syvilia.base.types.Package, Boolean> _function_3 = (com.syvilia.base.types.Package it) -> {
          final Function1<ComplexType, Boolean> _function_4 = (ComplexType it_1) -> {
            ComplexType _csharpSubStatemachineInterface = this._csharpStatemachineLibrary.csharpSubStatemachineInterface();
            return Boolean.valueOf((it_1 == _csharpSubStatemachineInterface));
          };
          return Boolean.valueOf(IteratorExtensions.<ComplexType>exists(Iterators.<ComplexType>filter(it.eAllContents(), ComplexType.class), _function_4));
        };
        com.syvilia.base.types.Package _findFirst_2 = IterableExtensions.<com.syvilia.base.types.Package>findFirst(
          Iterables.<com.syvilia.base.types.Package>filter(this._csharpStatemachineLibrary.statemachineLibrary().getMember(), 
            com.syvilia.base.types.Package.class), _function_3);
        this.configureCompilationUnit(_findFirst_2, this.getLibraryOutput(entry));
        final Function1<com.syvilia.base.types.Package, Boolean> _function_4 = (com.syvilia.base.types.Package it) -> {
          final Function1<ComplexType, Boolean> _function_5 = (ComplexType it_1) -> {
            ComplexType _csharpSubmachineContextInterface = this._csharpStatemachineLibrary.csharpSubmachineContextInterface();
            return Boolean.valueOf((it_1 == _csharpSubmachineContextInterface));
          };
          return Boolean.valueOf(IteratorExtensions.<ComplexType>exists(Iterators.<ComplexType>filter(it.eAllContents(), ComplexType.class), _function_5));
        };
        com.syvilia.base.types.Package _findFirst_3 = IterableExtensions.<com.syvilia.base.types.Package>findFirst(
          Iterables.<com.syvilia.base.types.Package>filter(this._csharpStatemachineLibrary.statemachineLibrary().getMember(), 
            com.syvilia.base.types.Package.class), _function_4);
        this.configureCompilationUnit(_findFirst_3, this.getLibraryOutput(entry));
      }
      boolean _isEventDriven = this._iFlowConfiguration.isEventDriven();
      // The event-driven interface package is registered independently of the timer branch, so an
      // event-driven flow that is also timed gets both the cycle-based and event-driven packages.
      if (_isEventDriven) {
        final Function1<com.syvilia.base.types.Package, Boolean> _function_5 = (com.syvilia.base.types.Package it) -> {
          final Function1<ComplexType, Boolean> _function_6 = (ComplexType it_1) -> {
            ComplexType _eventDrivenStatemachineInterface = this._csharpStatemachineLibrary.eventDrivenStatemachineInterface();
            return Boolean.valueOf((it_1 == _eventDrivenStatemachineInterface));
          };
          return Boolean.valueOf(IteratorExtensions.<ComplexType>exists(Iterators.<ComplexType>filter(it.eAllContents(), ComplexType.class), _function_6));
        };
        com.syvilia.base.types.Package _findFirst_4 = IterableExtensions.<com.syvilia.base.types.Package>findFirst(
          Iterables.<com.syvilia.base.types.Package>filter(this._csharpStatemachineLibrary.statemachineLibrary().getMember(), 
            com.syvilia.base.types.Package.class), _function_5);
        this.configureCompilationUnit(_findFirst_4, this.getLibraryOutput(entry));
      }
    }
  }
  
  /**
   * Returns null when the entry has no base namespace; otherwise returns a new package from
   * _namespace() that holds the flow's implementation class and is named after the base namespace.
   */
  private com.syvilia.base.types.Package addNamespace(final ExecutionFlow flow, final GeneratorEntry entry) {
    com.syvilia.base.types.Package result = null;
    String _baseNamespace = this._csharpStatechartGenmodelEntries.getBaseNamespace(entry);
    boolean _tripleNotEquals = (_baseNamespace != null);
    if (_tripleNotEquals) {
      com.syvilia.base.types.Package _namespace = this._csharpNamespace._namespace();
      final Procedure1<com.syvilia.base.types.Package> _function = (com.syvilia.base.types.Package it) -> {
        EList<Declaration> _member = it.getMember();
        ComplexType _implementationClass = this._csharpStatemachineCodeModel.implementationClass(flow);
        _member.add(_implementationClass);
        // The base namespace is read a second time inside the lambda; it is the same entry, so it
        // yields the same value as the null check above.
        it.setName(this._csharpStatechartGenmodelEntries.getBaseNamespace(entry));
      };
      result = ObjectExtensions.<com.syvilia.base.types.Package>operator_doubleArrow(_namespace, _function);
    }
    return result;
  }
  
  /**
   * Registers the package under a name taken from a fresh CSharpFile and the given output key. The
   * unit is set before fileName() is read. Registration always goes to the locations field, not to
   * any registry passed to initGenerationArtifacts.
   */
  public void configureCompilationUnit(final com.syvilia.base.types.Package compilationUnit, final String path) {
    CSharpFile _get = this.fileProvider.get();
    final Procedure1<CSharpFile> _function = (CSharpFile it) -> {
      it.setCompilationUnit(compilationUnit);
      String _name = it.fileName();
      this.locations.configure(_name, path, it);
    };
    // The CSharpFile itself is stored as the artifact, so generateArtifacts later obtains its text
    // through fileContent.
    ObjectExtensions.<CSharpFile>operator_doubleArrow(_get, _function);
  }
  
  /**
   * Writes registrations in the order getConfigurations returns them. The output name is an output
   * key such as "DEFAULT_OUTPUT" or "LIBRARY_TARGET_FOLDER", passed to generateFile as the output
   * configuration name.
   */
  public void generateArtifacts(final ExecutionFlow flow, final GeneratorEntry entry, final IFileSystemAccess fsa, final IGenArtifactConfigurations locations) {
    final List<GenArtifactConfiguration> configurations = locations.getConfigurations();
    for (final GenArtifactConfiguration configuration : configurations) {
      // A skipped registration produces no file at all, rather than an empty one.
      boolean _skip = configuration.getSkip();
      boolean _not = (!_skip);
      if (_not) {
        String _name = configuration.getName();
        String _outputName = configuration.getOutputName();
        String _fileContent = this.fileContent(configuration.getArtifact());
        fsa.generateFile(_name, _outputName, _fileContent);
      }
    }
  }
  
  /**
   * Returns an output key, not a path: "LIBRARY_TARGET_FOLDER" when the entry has a library target
   * folder parameter, e.g. any non-null value, and "DEFAULT_OUTPUT" when it returns null.
   */
  protected String getLibraryOutput(final GeneratorEntry entry) {
    String _xblockexpression = null;
    {
      FeatureParameterValue _libraryTargetFolderValue = this._iCoreLibraryHelper.getLibraryTargetFolderValue(entry);
      boolean _tripleNotEquals = (_libraryTargetFolderValue != null);
      if (_tripleNotEquals) {
        _xblockexpression = "LIBRARY_TARGET_FOLDER";
      } else {
        _xblockexpression = "DEFAULT_OUTPUT";
      }
    }
    return _xblockexpression;
  }
  
  /**
   * Artifacts that implement IContent supply their own text through content().
   */
  protected String _fileContent(final IContent it) {
    return it.content();
  }
  
  /**
   * Any other non-null artifact yields an empty string, so it is still written, as an empty file.
   */
  protected String _fileContent(final Object it) {
    return "";
  }
  
  @XbaseGenerated
  public String fileContent(final Object it) {
    if (it instanceof IContent) {
      return _fileContent((IContent)it);
    } else if (it != null) {
      return _fileContent(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
