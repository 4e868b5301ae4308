/*
 * Builds the C# code-model types for each named interface scope of a statechart execution flow: a
 * public interface named with an "I" prefix, a private "Impl" class that implements it, and parts
 * on the state machine class that hold them. namedInterfaceClasses walks the flow's named scopes,
 * while createNamedInterfaceClass and createNamedInterface build the class and the interface for
 * one scope. All three memoise their results in maps keyed by one-element lists, and
 * namedInterface and the Scope overload of createNamedInterfaceClass only read those maps.
 * defineParent decides from the flow and the generator options whether a class needs a link to its
 * parent. copyNamedIfaceFunctionDeclarations copies each class's operations onto its interface,
 * building the classes first if they are not cached yet.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.concepts.InternallyDefinedTypeAnnotation;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codepattern.ClassCode;
import com.garvolio.create.base.generator.csharp.concepts.EventRaiser;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.generator.core.codemodel.InterfaceContext;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * One instance per injector, so the memo maps below are shared by every caller that gets this
 * object from that injector.
 */
@Singleton
@SuppressWarnings("all")
public class CsharpNamedInterfaceClasses extends NamedInterfaceClasses {
  @Inject
  @Extension
  protected ClassCode _classCode;
  
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  @Inject
  @Extension
  protected IVariableCode _iVariableCode;
  
  @Inject
  @Extension
  protected IMethodCode _iMethodCode;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected VisibilityAnnotations _visibilityAnnotations;
  
  @Inject
  @Extension
  protected InternallyDefinedTypeAnnotation _internallyDefinedTypeAnnotation;
  
  @Inject
  @Extension
  protected CsharpClass _csharpClass;
  
  @Inject
  @Extension
  protected EventRaiser _eventRaiser;
  
  @Inject
  @Extension
  protected CsharpGenmodelEntries _csharpGenmodelEntries;
  
  @Inject
  @Extension
  protected InterfaceContext _interfaceContext;
  
  /**
   * Generator entry whose options are read by defineParent through tracingGeneric and
   * isThreadSafeAccess.
   */
  @Inject
  protected GeneratorEntry entry;
  
  /**
   * Keyed by a list holding just the flow; List equality compares elements, so two keys holding
   * the same flow object match.
   */
  private final HashMap<ArrayList<?>, List<ComplexType>> namedInterfaceClassesCache = CollectionLiterals.<ArrayList<?>, List<ComplexType>>newHashMap();
  
  /**
   * Returns the cached list for a flow if there is one, otherwise creates an empty list, caches it
   * and fills it through initNamedInterfaceClasses.
   */
  public List<ComplexType> namedInterfaceClasses(final ExecutionFlow flow) {
    final ArrayList<?> _cacheKey = CollectionLiterals.<ExecutionFlow>newArrayList(flow);
    final ArrayList<ComplexType> _result;
    synchronized (this.namedInterfaceClassesCache) {
      if (this.namedInterfaceClassesCache.containsKey(_cacheKey)) {
        return this.namedInterfaceClassesCache.get(_cacheKey);
      }
      ArrayList<ComplexType> _arrayList = new ArrayList<ComplexType>();
      _result = _arrayList;
      // The list is cached before it is filled, so a nested call for the same flow during filling
      // gets this same list back instead of starting a second build.
      this.namedInterfaceClassesCache.put(_cacheKey, _result);
    }
    this.initNamedInterfaceClasses(_result, flow);
    return _result;
  }
  
  /**
   * For each named interface scope, adds that scope's class to the state machine class, adds a
   * constructor when defineParent holds, and appends the class to the result list.
   */
  private void initNamedInterfaceClasses(final ArrayList<ComplexType> classes, final ExecutionFlow flow) {
    final Functions.Function1<InterfaceScope, Boolean> _function = (InterfaceScope it) -> {
      return Boolean.valueOf(this._sExecExtensions.isNamedScope(it));
    };
    final Consumer<InterfaceScope> _function_1 = (InterfaceScope scope) -> {
      final ComplexType nic = this.namedInterfaceClass(scope);
      EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
      _features.add(nic);
      // When the scope needs a parent link, ifaceConstructor is applied to the class;
      // initNamedInterfaceClass makes the matching part required under the same test.
      final boolean hasParent = this.defineParent(scope);
      if (hasParent) {
        this._interfaceContext.ifaceConstructor(nic);
      }
      classes.add(this.namedInterfaceClass(scope));
    };
    // Only InterfaceScope entries for which isNamedScope holds are handled, in the order the flow
    // lists its scopes; an unnamed scope gets no class here.
    IterableExtensions.<InterfaceScope>filter(Iterables.<InterfaceScope>filter(flow.getScopes(), InterfaceScope.class), _function).forEach(_function_1);
  }
  
  private final HashMap<ArrayList<?>, ComplexType> createNamedInterfaceClassCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * Memoised per scope the same way as namedInterfaceClasses: the new class is cached before
   * initNamedInterfaceClass runs, so repeated or nested calls return one instance.
   */
  protected ComplexType createNamedInterfaceClass(final InterfaceScope scope) {
    final ArrayList<?> _cacheKey = CollectionLiterals.<InterfaceScope>newArrayList(scope);
    final ComplexType _result;
    synchronized (this.createNamedInterfaceClassCache) {
      if (this.createNamedInterfaceClassCache.containsKey(_cacheKey)) {
        return this.createNamedInterfaceClassCache.get(_cacheKey);
      }
      String _firstUpper = StringExtensions.toFirstUpper(this._iNamingService.asEscapedIdentifier(scope.getName()));
      // For a scope named "user", and assuming escaping leaves that name unchanged, the class is
      // named "UserImpl".
      final String className = (_firstUpper + "Impl");
      final ComplexType csharpClass = this._csharpClass._csharpClass(className);
      _result = csharpClass;
      this.createNamedInterfaceClassCache.put(_cacheKey, _result);
    }
    this.initNamedInterfaceClass(_result, scope);
    return _result;
  }
  
  /**
   * Makes the class implement the scope's interface, adds its private part, adds the interface and
   * a public part of the interface type to the state machine class, and sets the class's
   * declaration text.
   */
  private void initNamedInterfaceClass(final ComplexType classType, final InterfaceScope scope) {
    EList<TypeSpecifier> _superTypes = classType.getSuperTypes();
    TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
    final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
      ComplexType _createNamedInterface = this.createNamedInterface(scope);
      it.setType(_createNamedInterface);
    };
    // operator_doubleArrow runs the lambda at once, so createNamedInterface has cached the
    // interface by this point; the namedInterface lookups further down depend on that and would
    // otherwise return null.
    TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
    _superTypes.add(_doubleArrow);
    this._typeBuilder._private(classType);
    this._typeBuilder._annotate(classType, Statechart2TypeTransformation.NAMED_IFACE_CLASS);
    this._originTracing.traceOrigin(classType, scope);
    // The part takes its name from the scope and is built by _part from that name and the class;
    // it is marked readonly and private in all cases, and required only when defineParent holds.
    final Part partPrototype = this._typeBuilder._part(scope.getName(), classType);
    final Procedures.Procedure1<Part> _function_1 = (Part it) -> {
      final boolean hasParent = this.defineParent(scope);
      if (hasParent) {
        this._csharpTypeBuilder._required(it);
      }
      this._csharpTypeBuilder._readonly(it);
      this._typeBuilder._private(it);
      // The part is traced to the scope, as the class is, so both the class and its field resolve
      // back to the same source element.
      this._originTracing.traceOrigin(it, scope);
    };
    final Part part = ObjectExtensions.<Part>operator_doubleArrow(partPrototype, _function_1);
    EList<Declaration> _features = classType.getFeatures();
    _features.add(part);
    EList<Declaration> _features_1 = this._statemachineClass.stateMachineClass(scope).getFeatures();
    // For a named scope, scopeInterface resolves to namedInterface, so this adds the interface
    // that was created while the supertype was set.
    final ComplexType scopeIface = this.scopeInterface(scope);
    _features_1.add(scopeIface);
    EList<Declaration> _features_2 = this._statemachineClass.stateMachineClass(scope).getFeatures();
    // A second part, also named after the scope but typed as the interface, is public, and its
    // definition text comes from getterSetter on that part.
    final Part namedPart = this._typeBuilder._part(scope.getName(), this.namedInterface(scope));
    final Procedures.Procedure1<Part> _function_2 = (Part it) -> {
      this._typeBuilder._public(it);
      final Functions.Function0<CharSequence> _function_3 = () -> {
        return this._csharpStatemachineNaming.getterSetter(it, true, false, "");
      };
      this._generatorAssignment.generateDefinitionWith(it, _function_3);
    };
    final Part publicPart = ObjectExtensions.<Part>operator_doubleArrow(namedPart, _function_2);
    _features_2.add(publicPart);
    final Functions.Function0<CharSequence> _function_3 = () -> {
      return this._iVariableCode.variableDeclarationCode(part);
    };
    // The class's declaration is produced as the variable declaration of its own private part.
    this._generatorAssignment.generateDeclarationWith(classType, _function_3);
  }
  
  private final HashMap<ArrayList<?>, ComplexType> createNamedInterfaceCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * For a scope named "user" the interface is "IUser"; unlike the Impl class name, the scope name
   * is not passed through asEscapedIdentifier here.
   */
  protected ComplexType createNamedInterface(final InterfaceScope scope) {
    final ArrayList<?> _cacheKey = CollectionLiterals.<InterfaceScope>newArrayList(scope);
    final ComplexType _result;
    synchronized (this.createNamedInterfaceCache) {
      if (this.createNamedInterfaceCache.containsKey(_cacheKey)) {
        return this.createNamedInterfaceCache.get(_cacheKey);
      }
      String _firstUpper = StringExtensions.toFirstUpper(scope.getName());
      final String _interfaceName = ("I" + _firstUpper);
      final ComplexType csharpInterface = this._csharpClass._csharpInterface(_interfaceName);
      _result = csharpInterface;
      this.createNamedInterfaceCache.put(_cacheKey, _result);
    }
    this.initNamedInterface(_result, scope);
    return _result;
  }
  
  private void initNamedInterface(final ComplexType type, final InterfaceScope scope) {
    // Initialising the interface only marks it public; its members are added elsewhere, for
    // example by copyNamedIfaceFunctionDeclarations.
    this._typeBuilder._public(type);
  }
  
  /**
   * A named scope maps to its named interface and any other scope to the state machine class.
   */
  protected ComplexType _scopeInterface(final Scope scope) {
    ComplexType _xblockexpression = null;
    {
      ComplexType result = null;
      final boolean isNamedScope = this._sExecExtensions.isNamedScope(scope);
      if (isNamedScope) {
        // This is a lookup only, so the result is null if createNamedInterface has not yet run for
        // this scope.
        result = this.namedInterface(scope);
      } else {
        result = this._statemachineClass.stateMachineClass(scope);
      }
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Any non-Scope element maps straight to the state machine class.
   */
  protected ComplexType _scopeInterface(final EObject element) {
    return this._statemachineClass.stateMachineClass(element);
  }
  
  /**
   * Looks up the already created named interface of the scope; null if none was created.
   */
  protected ComplexType namedInterface(final Scope scope) {
    // Wrapping the key does not change matching: the unmodifiable view compares like its list, so
    // it finds the entry stored under a plain ArrayList holding the same scope.
    return this.createNamedInterfaceCache.get(Collections.<Scope>unmodifiableList(CollectionLiterals.<Scope>newArrayList(scope)));
  }
  
  /**
   * Looks up the already created named interface class of the scope; null if none was created.
   */
  protected ComplexType createNamedInterfaceClass(final Scope scope) {
    return this.createNamedInterfaceClassCache.get(Collections.<Scope>unmodifiableList(CollectionLiterals.<Scope>newArrayList(scope)));
  }
  
  /**
   * For each named interface class of the flow, copies its operations onto the scope's interface
   * so the interface declares what the class defines.
   */
  public void copyNamedIfaceFunctionDeclarations(final ExecutionFlow flow) {
    final Consumer<ComplexType> _function = (ComplexType nic) -> {
      final Functions.Function1<Operation, Boolean> _function_1 = (Operation it) -> {
        boolean _and = false;
        String _name = it.getName();
        String _name_1 = nic.getName();
        // An operation named like its class, for example one named UserImpl in class UserImpl, is
        // skipped, and the out-event check below then does not run.
        boolean _equals = Objects.equals(_name, _name_1);
        boolean _not = (!_equals);
        if (!_not) {
          _and = false;
        } else {
          // The class's origin is cast to InterfaceScope, and the out-event raiser list is rebuilt
          // for each operation checked; contains matches by equals, so only raisers equal to the
          // returned ones are left out.
          boolean _contains = this.outEventRaisers(((InterfaceScope) this._originTracing.origin(nic))).contains(it);
          boolean _not_1 = (!_contains);
          _and = _not_1;
        }
        return Boolean.valueOf(_and);
      };
      final Consumer<Operation> _function_2 = (Operation op) -> {
        final Object origin = this._originTracing.origin(nic);
        // The copy goes to scopeInterface of the origin, which for a named scope is the interface
        // cached by createNamedInterface.
        ComplexType _scopeInterface = this.scopeInterface(((InterfaceScope) origin));
        EList<Declaration> _features = _scopeInterface.getFeatures();
        Operation _copy = this._typeBuilder.<Operation>copy(op);
        final Procedures.Procedure1<Operation> _function_3 = (Operation it) -> {
          final Consumer<GeneratorAssignment.DeclarationAdapter> _function_4 = (GeneratorAssignment.DeclarationAdapter adapter) -> {
            EList<Adapter> _eAdapters = it.eAdapters();
            _eAdapters.add(adapter);
          };
          // Declaration adapters of the original are attached to the copy as well, so both
          // operations carry the same declaration adapters.
          Iterables.<GeneratorAssignment.DeclarationAdapter>filter(op.eAdapters(), GeneratorAssignment.DeclarationAdapter.class).forEach(_function_4);
          final boolean isNullOrEmpty = IterableExtensions.isNullOrEmpty(Iterables.<GeneratorAssignment.DeclarationAdapter>filter(op.eAdapters(), GeneratorAssignment.DeclarationAdapter.class));
          // The test looks at the original's adapters: only when the original had none is new
          // declaration code generated for the copy from methodDeclarationCode.
          if (isNullOrEmpty) {
            final Functions.Function0<CharSequence> _function_5 = () -> {
              return this._iMethodCode.methodDeclarationCode(it);
            };
            this._generatorAssignment.generateDeclarationWith(it, _function_5);
          }
        };
        final Operation copied = ObjectExtensions.<Operation>operator_doubleArrow(_copy, _function_3);
        _features.add(copied);
      };
      IterableExtensions.<Operation>filter(Iterables.<Operation>filter(nic.getFeatures(), Operation.class), _function_1).forEach(_function_2);
    };
    this.namedInterfaceClasses(flow).forEach(_function);
  }
  
  /**
   * Collects the raiser operation from eventRaiser for each event definition of the scope whose
   * direction is OUT, in a new list on every call; the list is empty when there are none.
   */
  private ArrayList<Operation> outEventRaisers(final InterfaceScope scope) {
    ArrayList<Operation> _xblockexpression = null;
    {
      final ArrayList<Operation> allOutEventRaisers = CollectionLiterals.<Operation>newArrayList();
      final Functions.Function1<EventDefinition, Boolean> _function = (EventDefinition it) -> {
        Direction _direction = it.getDirection();
        return Boolean.valueOf(_direction == Direction.OUT);
      };
      final Consumer<EventDefinition> _function_1 = (EventDefinition oe) -> {
        final Operation raiser = this._eventRaiser.eventRaiser(oe);
        allOutEventRaisers.add(raiser);
      };
      IterableExtensions.<EventDefinition>filter(this._sExecExtensions.getEventDefinitions(scope), _function).forEach(_function_1);
      _xblockexpression = allOutEventRaisers;
    }
    return _xblockexpression;
  }
  
  /**
   * True when the scope belongs to a flow and needs a state machine reference, or when the entry
   * enables generic tracing, or when it enables thread-safe access.
   */
  public boolean defineParent(final InterfaceScope scope) {
    boolean _xblockexpression = false;
    {
      boolean result = false;
      boolean _or = false;
      boolean _and = false;
      ExecutionFlow _flow = this._sExecExtensions.flow(scope);
      // needsStatemachineReference is asked only when the scope has a flow; a scope without one
      // can still return true through the two entry options.
      boolean _tripleNotEquals = (_flow != null);
      if (!_tripleNotEquals) {
        _and = false;
      } else {
        boolean _needsStatemachineReference = this.needsStatemachineReference(scope);
        _and = _needsStatemachineReference;
      }
      if (_and) {
        _or = true;
      } else {
        // The entry options are read only if the flow test failed; for example, no flow but
        // thread-safe access enabled still gives true.
        boolean _tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this.entry);
        _or = _tracingGeneric;
      }
      if (_or) {
        _or = true;
      } else {
        boolean _isThreadSafeAccess = this._csharpGenmodelEntries.isThreadSafeAccess(this.entry);
        _or = _isThreadSafeAccess;
      }
      if (_or) {
        result = true;
      } else {
        result = false;
      }
      _xblockexpression = result;
    }
    return _xblockexpression;
  }
  
  /**
   * Dispatches on the runtime type: a Scope goes to the Scope overload, any other non-null element
   * to the EObject overload.
   */
  @XbaseGenerated
  protected ComplexType scopeInterface(final EObject scope) {
    if (scope instanceof Scope) {
      return _scopeInterface((Scope)scope);
    }
    if (scope != null) {
      return _scopeInterface(scope);
    }
    // Only a null argument reaches this line.
    throw new IllegalArgumentException("Unhandled parameter types: " +
      Arrays.<Object>asList(scope).toString());
  }
}
