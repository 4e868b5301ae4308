/*
 * Builds the C# implementation class of a state machine for each execution flow, and the
 * compilation unit that holds it. implementationClass creates the class through StatemachineClass
 * and caches it. It then fills the class: documentation, namespaces, base types, event queue and
 * async wrapping, followed by the injected helpers for interfaces, callbacks, state enum, events,
 * members, properties and functions, with the constructor added last. Finally it registers a
 * template that renders the class. implementationClassCompilationUnit builds that class first and
 * places its outermost namespace, or the class itself, in a cached unit. Each cache keys on a
 * one-element list holding the flow, so a repeat call returns the stored object without running
 * its initialization again.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.concepts.Documentation;
import com.garvolio.create.base.generator.core.concepts.TimedInterface;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpCompilationUnit;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNamespace;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpStatemachineLibrary;
import com.garvolio.create.base.generator.csharp.codepattern.ClassCode;
import com.garvolio.create.base.generator.csharp.concepts.AsyncAwait;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.garvolio.create.base.generator.csharp.transformation.EventBufferTransformation;
import com.garvolio.create.statechart.generator.csharp.transformation.ExecFlowConceptsTransformation;
import com.garvolio.create.statechart.generator.csharp.transformation.OutPropertyEventHandler;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.codemodel.StateMetaInformation;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.codemodel.StatemachineFunctions;
import com.syvilia.sct.generator.core.codemodel.StatemachineProperties;
import com.syvilia.sct.generator.core.extensions.ICodeModel;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.concepts.TriggerWithoutEventMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
@Singleton
public class CsharpStatemachineCodeModel implements ICodeModel {
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  @Inject
  @Extension
  protected StatemachineProperties _statemachineProperties;
  
  @Inject
  @Extension
  protected CsharpStatemachineMembers _csharpStatemachineMembers;
  
  @Inject
  @Extension
  protected CsharpStatemachineOperationCallbacks _csharpStatemachineOperationCallbacks;
  
  @Inject
  @Extension
  protected CsharpStatemachineEvents _csharpStatemachineEvents;
  
  @Inject
  @Extension
  protected StateMetaInformation _stateMetaInformation;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected CsharpStatemachineConstructor _csharpStatemachineConstructor;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected CsharpNamedInterfaceClasses _csharpNamedInterfaceClasses;
  
  @Inject
  @Extension
  protected StatemachineFunctions _statemachineFunctions;
  
  @Inject
  @Extension
  protected EventBufferTransformation _eventBufferTransformation;
  
  @Inject
  @Extension
  protected CsharpEventQueueImplementation _csharpEventQueueImplementation;
  
  @Inject
  @Extension
  protected CsharpInternalFunctions _csharpInternalFunctions;
  
  @Inject
  @Extension
  protected CsharpStatemachineLibrary _csharpStatemachineLibrary;
  
  @Inject
  @Extension
  protected Statechart2TypeTransformation _statechart2TypeTransformation;
  
  @Inject
  @Extension
  protected CsharpCompilationUnit _csharpCompilationUnit;
  
  @Inject
  @Extension
  protected CsharpNamespace _csharpNamespace;
  
  @Inject
  @Extension
  protected CsharpClass _csharpClass;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected CsharpGenmodelEntries _csharpGenmodelEntries;
  
  @Inject
  @Extension
  protected ClassCode _classCode;
  
  @Inject
  @Extension
  protected Documentation _documentation;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  @Inject
  @Extension
  protected SubMachine.SubmachineTypeLibrary _submachineTypeLibrary;
  
  @Inject
  @Extension
  protected TimedInterface _timedInterface;
  
  @Inject
  @Extension
  protected EventQueue _eventQueue;
  
  @Inject
  @Extension
  protected AsyncAwait _asyncAwait;
  
  @Inject
  @Extension
  protected ExecFlowConceptsTransformation _execFlowConceptsTransformation;
  
  @Inject
  @Extension
  protected TriggerWithoutEventMethod _triggerWithoutEventMethod;
  
  @Inject
  @Extension
  protected OutPropertyEventHandler _outPropertyEventHandler;
  
  /**
   * Injected generator entry, whose C# genmodel settings decide whether thread-safe async access
   * is added to the class.
   */
  @Inject
  protected GeneratorEntry entry;
  
  /**
   * Factory for the type specifiers that are appended to the class's base-type list.
   */
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  /**
   * Created compilation units, one per execution flow.
   */
  private final HashMap<ArrayList<?>, Package> _createCache_implementationClassCompilationUnit = CollectionLiterals.newHashMap();
  
  /**
   * Created implementation classes, one per execution flow.
   */
  private final HashMap<ArrayList<?>, ComplexType> _createCache_implementationClass = CollectionLiterals.newHashMap();
  
  /**
   * Returns the compilation unit for the flow, creating and initializing it only on the first call
   * for that flow.
   */
  public Package implementationClassCompilationUnit(final ExecutionFlow it) {
    // Lists compare by their elements, so any two calls with an equal flow map to the same cache
    // entry.
    final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList(it);
    final Package _result;
    synchronized (_createCache_implementationClassCompilationUnit) {
      if (_createCache_implementationClassCompilationUnit.containsKey(_cacheKey)) {
        return _createCache_implementationClassCompilationUnit.get(_cacheKey);
      }
      Package cu = this._csharpCompilationUnit._compilationUnit();
      _result = cu;
      // The unit is stored before initialization, so a nested call for the same flow during
      // initialization gets this same unit back instead of creating another.
      _createCache_implementationClassCompilationUnit.put(_cacheKey, _result);
    }
    // Initialization runs outside the lock, and only in the call that created the unit.
    this._init_implementationClassCompilationUnit(_result, it);
    return _result;
  }
  
  /**
   * Calling implementationClass here builds and fills the whole class on first use; the unit then
   * takes the class's name.
   */
  private void _init_implementationClassCompilationUnit(final Package cu, final ExecutionFlow it) {
    final ComplexType implClass = this.implementationClass(it);
    cu.setName(implClass.getName());
    final Functions.Function1<Package, Boolean> _function = (Package e) -> {
      return this._csharpNamespace.isNamespace(e);
    };
    // getAllContainers lists the class's containers from the innermost outward, so findLast picks
    // the outermost namespace package; for a class inside namespace B nested in namespace A, A is
    // chosen.
    final Package topLevelNamespace = IterableExtensions.<Package>findLast(Iterables.<Package>filter(EcoreUtil2.getAllContainers(implClass), Package.class), _function);
    // Adding the top namespace brings the whole tree that contains the class into the unit;
    // without any namespace the class is added on its own.
    if ((topLevelNamespace != null)) {
      EList<Declaration> _member = cu.getMember();
      _member.add(topLevelNamespace);
    } else {
      EList<Declaration> _member_1 = cu.getMember();
      _member_1.add(implClass);
    }
  }
  
  /**
   * Delegates to implementationClass, so it returns the cached class and builds it only on the
   * first call for a flow.
   */
  public ComplexType defineImplementationClass(final ExecutionFlow it) {
    return this.implementationClass(it);
  }
  
  /**
   * Same caching scheme as the compilation unit: the class comes from stateMachineClass, is stored
   * before initialization, and is initialized once.
   */
  public ComplexType implementationClass(final ExecutionFlow flow) {
    final ArrayList<?> _cacheKey = CollectionLiterals.newArrayList(flow);
    final ComplexType _result;
    synchronized (_createCache_implementationClass) {
      if (_createCache_implementationClass.containsKey(_cacheKey)) {
        return _createCache_implementationClass.get(_cacheKey);
      }
      ComplexType _stateMachineClass = this._statemachineClass.stateMachineClass(flow);
      _result = _stateMachineClass;
      _createCache_implementationClass.put(_cacheKey, _result);
    }
    this._init_implementationClass(_result, flow);
    return _result;
  }
  
  /**
   * Order matters: base types and transformations come first, then the member-defining helpers,
   * then the constructor, and finally the render template.
   */
  private void _init_implementationClass(final ComplexType implClass, final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("Class of the state machine \'");
    String _name = implClass.getName();
    _builder.append(_name);
    _builder.append("\'.");
    this._documentation.documentation(implClass, _builder.toString());
    this._csharpClass._csharpClass(implClass);
    // Links the class to the statechart of the flow as its origin.
    this._originTracing.traceOrigin(implClass, this._sExecExtensions.statechart(flow));
    final Consumer<Package> _function = (Package it) -> {
      this._csharpNamespace._namespace(it);
    };
    // Marks each package that encloses the class as a C# namespace, so namespace lookups such as
    // the one in the compilation unit find them.
    Iterables.<Package>filter(EcoreUtil2.getAllContainers(implClass), Package.class).forEach(_function);
    // The type description has to exist before statechartType reads it on the next line.
    this._statechart2TypeTransformation.createTypeDescription(this._sExecExtensions.statechart(flow));
    final ComplexType statechartTypeDescription = this._statechart2TypeTransformation.statechartType(this._sExecExtensions.statechart(flow));
    EList<TypeSpecifier> _superTypes = implClass.getSuperTypes();
    TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
    final Procedures.Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier it) -> {
      // The default base type is the first supertype of the statechart type description, mapped to
      // its C# library declaration. For flows that apply submachines, the submachine interface is
      // used instead.
      ComplexType execType = this._csharpStatemachineLibrary.asCsharpDeclaration(IterableExtensions.<TypeSpecifier>head(statechartTypeDescription.getSuperTypes()).getType());
      ComplexType type = null;
      boolean _appliesSubMachine = this._subMachine.appliesSubMachine(flow);
      if (_appliesSubMachine) {
        ComplexType _asCsharpDeclaration_1 = this._csharpStatemachineLibrary.asCsharpDeclaration(this._submachineTypeLibrary.getSubmachineInterface());
        type = _asCsharpDeclaration_1;
      } else {
        type = execType;
      }
      it.setType(type);
    };
    TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_1);
    _superTypes.add(_doubleArrow);
    this._outPropertyEventHandler.definePropertyChangedEvent(flow);
    boolean _isTimed = this._sExecExtensions.isTimed(flow);
    // Timed flows also implement the timed interface; createTimedInterface runs before timedType
    // is read for the new base type.
    if (_isTimed) {
      this._timedInterface.createTimedInterface();
      EList<TypeSpecifier> _superTypes_1 = implClass.getSuperTypes();
      TypeSpecifier _createTypeSpecifier_1 = this.tFactory.createTypeSpecifier();
      final Procedures.Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier it) -> {
        it.setType(this._timedInterface.timedType());
      };
      TypeSpecifier _doubleArrow_1 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_1, _function_2);
      _superTypes_1.add(_doubleArrow_1);
    }
    boolean _requiresEventQueue = this._eventQueue.requiresEventQueue(flow);
    // The event queue implementation is defined only when the flow requires a queue.
    if (_requiresEventQueue) {
      this._csharpEventQueueImplementation.defineEventQueueImplementation(flow);
    }
    this._execFlowConceptsTransformation.transformExecDefinedConcepts(flow, implClass);
    boolean _isThreadSafeAccess = this._csharpGenmodelEntries.isThreadSafeAccess(this.entry);
    // With thread-safe access enabled, the class gets async/await support. If the flow has an
    // operation for triggering without events, its current body is wrapped in a semaphore guard
    // and its return type is changed to an async task.
    if (_isThreadSafeAccess) {
      this._asyncAwait.addAsyncAwait(implClass, this._eventQueue.requiresEventQueue(flow));
      Operation _triggerWithoutEvents = this._triggerWithoutEventMethod.triggerWithoutEvents(flow);
      boolean _tripleNotEquals = (_triggerWithoutEvents != null);
      if (_tripleNotEquals) {
        Operation _triggerWithoutEvents_1 = this._triggerWithoutEventMethod.triggerWithoutEvents(flow);
        _triggerWithoutEvents_1.setImplementation(this._asyncAwait.guardWithSemaphore(this._triggerWithoutEventMethod.triggerWithoutEvents(flow),
          this._triggerWithoutEventMethod.triggerWithoutEvents(flow).getImplementation(), false));
        this._asyncAwait.changeReturnTypeToAsyncTask(this._triggerWithoutEventMethod.triggerWithoutEvents(flow));
      }
    }
    // The remaining helpers fill in the class's members in sequence. The constructor comes last
    // because it scans everything the class contains for declarations that need instantiation, so
    // those declarations must already exist.
    this._csharpNamedInterfaceClasses.namedInterfaceClasses(flow);
    this._csharpStatemachineOperationCallbacks.operationCallback(flow, implClass);
    this._stateEnum.defineStateEnum(flow, implClass);
    this._csharpStatemachineEvents.defineEvents(flow);
    this._csharpStatemachineMembers.defineMembers(flow);
    this._statemachineProperties.defineProperties(flow);
    this._stateMetaInformation.defineStateMetaInformation(flow);
    this._statemachineFunctions.defineFunctions(flow);
    this._eventBufferTransformation.transformEventBuffer(flow);
    this._csharpNamedInterfaceClasses.copyNamedIfaceFunctionDeclarations(flow);
    this._csharpStatemachineConstructor.defineConstructor(implClass);
    // Template that renders the class. It writes the declaration line, then every feature's
    // declaration, then every feature's definition, each preceded by a tab-only line and indented
    // one tab. After those come the internal function implementations, the method definitions and
    // the closing brace.
    final Functions.Function0<CharSequence> _function_3 = () -> {
      StringConcatenation _builder_1 = new StringConcatenation();
      CharSequence _classDeclaration = this._classCode.classDeclaration(implClass);
      _builder_1.append(_classDeclaration);
      _builder_1.append(" {");
      _builder_1.newLineIfNotEmpty();
      {
        EList<Declaration> _features = implClass.getFeatures();
        // Declarations of all features come before any definitions; the second loop walks the same
        // list again.
        for(final Declaration feature : _features) {
          {
            _builder_1.append("\t");
            _builder_1.newLine();
            _builder_1.append("\t");
            CharSequence _declarationCode = this._generatorAssignment.declarationCode(feature);
            _builder_1.append(_declarationCode, "\t");
            _builder_1.newLineIfNotEmpty();
          }
        }
      }
      {
        EList<Declaration> _features_1 = implClass.getFeatures();
        for(final Declaration feature_1 : _features_1) {
          {
            _builder_1.append("\t");
            _builder_1.newLine();
            _builder_1.append("\t");
            CharSequence _definitionCode = this._generatorAssignment.definitionCode(feature_1);
            _builder_1.append(_definitionCode, "\t");
            _builder_1.newLineIfNotEmpty();
          }
        }
      }
      _builder_1.append("\t");
      CharSequence _functionImplementations = this._csharpInternalFunctions.functionImplementations(flow);
      _builder_1.append(_functionImplementations, "\t");
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("\t");
      // Only features that are Methods are passed on to be rendered as method definitions.
      CharSequence _methodDefinitions = this._csharpInternalFunctions.toMethodDefinitions(
        Iterables.<Method>filter(implClass.getFeatures(), 
          Method.class));
      _builder_1.append(_methodDefinitions, "\t");
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("}");
      _builder_1.newLine();
      _builder_1.newLine();
      return _builder_1.toString();
    };
    // The template reads implClass.getFeatures() only when it is run, so the output reflects the
    // class as it is at generation time.
    this._generatorAssignment.generateDefinitionWith(implClass, _function_3);
  }
}
