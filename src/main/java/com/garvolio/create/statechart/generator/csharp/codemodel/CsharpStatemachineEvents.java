/*
 * Builds the C# code model for a statechart's events and attaches the resulting declarations to
 * the state machine class, to scope classes and to scope interfaces obtained from
 * CsharpNamedInterfaceClasses. In and local events get flag and value members plus a raiser whose
 * body enqueues or activates the event and then triggers a sub machine or the run cycle. Out
 * events get a delegate operation, a handler type, an event member, an optional event args class,
 * optional getters and a raiser whose C# text is produced directly. defineEvents walks the flow's
 * own events and every scope's event definitions and dispatches to these builders. Four maps keyed
 * by argument lists make the create and define methods return one object per key. The lookup
 * methods eventArg, eventSignature and delegateType only read those maps, so they return null
 * until the matching create or define call has run.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.concepts.InternallyDefinedTypeAnnotation;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNaming;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.garvolio.create.base.generator.csharp.codepattern.ClassCode;
import com.garvolio.create.base.generator.csharp.codepattern.CodeComment;
import com.garvolio.create.base.generator.csharp.concepts.AsyncAwait;
import com.garvolio.create.base.generator.csharp.concepts.EventRaiser;
import com.garvolio.create.base.generator.csharp.concepts.OutEvent;
import com.garvolio.create.base.generator.csharp.concepts.OutEventHandler;
import com.garvolio.create.base.generator.csharp.concepts.OutEventSubscriber;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.garvolio.create.base.model.bindings.OutProperty;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpTraceCode;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTraceAdapter;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.codemodel.InterfaceContext;
import com.syvilia.sct.generator.core.codemodel.StatemachineEvents;
import com.syvilia.sct.generator.core.concepts.EventMembers;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.generator.core.extensions.GeneratorPredicate;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function0;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Guice keeps one instance per injector, so the four maps below are shared by every call made
 * through that injector. A declaration defined once is returned again on later calls instead of
 * being rebuilt.
 */
@Singleton
@SuppressWarnings("all")
public class CsharpStatemachineEvents extends StatemachineEvents {
  @Inject
  @Extension
  protected ShadowEventExtensions _shadowEventExtensions;
  
  @Inject
  @Extension
  protected IEnumCode _iEnumCode;
  
  @Inject
  @Extension
  protected Literals _literals;
  
  @Inject
  @Extension
  protected ClassCode _classCode;
  
  @Inject
  @Extension
  protected EventQueueExtension _eventQueueExtension;
  
  @Inject
  @Extension
  protected IMethodCode _iMethodCode;
  
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected CsharpNaming _csharpNaming;
  
  @Inject
  @Extension
  protected EventMembers _eventMembers;
  
  @Inject
  @Extension
  protected CsharpVisibility _csharpVisibility;
  
  @Inject
  @Extension
  protected GeneratorPredicate _generatorPredicate;
  
  @Inject
  @Extension
  protected EventBuffer _eventBuffer;
  
  @Inject
  @Extension
  protected CsharpEventQueueImplementation _csharpEventQueueImplementation;
  
  @Inject
  @Extension
  protected ITypeSystem _iTypeSystem;
  
  @Inject
  @Extension
  protected EventRaiser _eventRaiser;
  
  @Inject
  @Extension
  protected OutEvent _outEvent;
  
  @Inject
  @Extension
  protected CsharpNamedInterfaceClasses _csharpNamedInterfaceClasses;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected CodeComment _codeComment;
  
  @Inject
  @Extension
  protected InternallyDefinedTypeAnnotation _internallyDefinedTypeAnnotation;
  
  @Inject
  @Extension
  protected OutEventSubscriber _outEventSubscriber;
  
  @Inject
  @Extension
  protected OutEventHandler _outEventHandler;
  
  @Inject
  @Extension
  protected CsharpTraceEvent _csharpTraceEvent;
  
  @Inject
  @Extension
  protected CsharpTraceCode _csharpTraceCode;
  
  @Inject
  @Extension
  protected CsharpGenmodelEntries _csharpGenmodelEntries;
  
  @Inject
  @Extension
  protected AsyncAwait _asyncAwait;
  
  @Inject
  @Extension
  protected InterfaceContext _interfaceContext;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  @Inject
  @Extension
  protected OutProperty _outProperty;
  
  /**
   * Factory for the type model objects created here, such as type specifiers, types, parameters
   * and complex types.
   */
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  /**
   * Factory for expression model objects; withInEventGenerator uses it to create the lambda that
   * wraps a queued activation.
   */
  @Extension
  protected ExpressionsFactory _expressionsFactory = ExpressionsFactory.eINSTANCE;
  
  /**
   * Maps the list [type specifier, declaration] to the event args operation that createEventArg
   * built for that pair; eventArg reads the same map.
   */
  private final HashMap<ArrayList<?>, Operation> createEventArgCache = CollectionLiterals.<ArrayList<?>, Operation>newHashMap();
  
  /**
   * Maps the list [declaration] to the public signature property that defineEventSignature built
   * for it; eventSignature reads the same map.
   */
  private final HashMap<ArrayList<?>, Property> defineEventSignatureCache = CollectionLiterals.<ArrayList<?>, Property>newHashMap();
  
  /**
   * Maps the list [declaration] to the delegate operation that defineDelegateOperation built for
   * it.
   */
  private final HashMap<ArrayList<?>, Operation> defineDelegateOperationCache = CollectionLiterals.<ArrayList<?>, Operation>newHashMap();
  
  /**
   * Maps the list [event definition] to the handler complex type that defineDelegateType built;
   * delegateType reads the same map, and defineSubscription uses that lookup for its parameter
   * type.
   */
  private final HashMap<ArrayList<?>, ComplexType> defineDelegateTypeCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * Creates the event args class for the given payload type once per arguments;
   * later calls return the cached operation without initializing it again.
   */
  public Operation createEventArg(final TypeSpecifier ts, final TypedDeclaration e) {
    // The key is a plain list, so lookups follow List.equals and List.hashCode: a later call with
    // elements that are equal in the same order reaches the same entry.
    final ArrayList<?> cacheKey = CollectionLiterals.<Object>newArrayList(ts, e);
    final Operation op;
    // The check and the insert happen under one lock, so for a given key only one caller creates
    // and stores the operation. Initialization then runs after the lock is released.
    synchronized (this.createEventArgCache) {
      boolean _containsKey = this.createEventArgCache.containsKey(cacheKey);
      if (_containsKey) {
        return this.createEventArgCache.get(cacheKey);
      }
      // Example: a declaration named "done" gives "Done" followed by the CSHARP_EVENT_ARGS suffix.
      // createEventArg names the class after the declaration, not after the payload type.
      final String firstUpper = StringExtensions.toFirstUpper(e.getName());
      final String name = StringExtensions.operator_plus(firstUpper, CsharpTypeBuilder.CSHARP_EVENT_ARGS);
      // The operation's type is a detached copy of ts. A contained EMF object can have only one
      // container, so building on the copy leaves ts inside its own owner.
      op = this._typeBuilder._op(name, EcoreUtil.<TypeSpecifier>copy(ts));
      this.createEventArgCache.put(cacheKey, op);
    }
    // Only the call that created the entry reaches this point, because a key that is already
    // present returns early inside the lock. Properties and generated text are therefore set up
    // once per key.
    this.initEventArg(op, ts, e);
    return op;
  }
  
  /**
   * Makes the operation public, gives it declaration text for a C# class that derives from the
   * event args base and holds a single Payload property, and adds it to the interface of the
   * declaration's scope. The operation only models that class: its name becomes the class name and
   * its type becomes the payload type.
   */
  private void initEventArg(final Operation op, final TypeSpecifier ts, final TypedDeclaration e) {
    this._typeBuilder._public(op);
    // The text is supplied as a lambda to generateDeclarationWith. Visibility, name and type name
    // are read whenever that lambda runs, not when it is created.
    final Function0<CharSequence> _function = () -> {
      CharSequence _xblockexpression = null;
      {
        StringConcatenation _builder = new StringConcatenation();
        String _csharpVisibility = this._csharpVisibility.csharpVisibility(op);
        _builder.append(_csharpVisibility);
        _builder.append(" class ");
        String _name = op.getName();
        _builder.append(_name);
        _builder.append(" : ");
        _builder.append(CsharpTypeBuilder.CSHARP_EVENT_ARGS);
        // Example output shape: "<visibility> class Done<suffix> : <suffix>", then "{", then a
        // tab-indented "<visibility> <payload type> Payload { get; set; }", then "}".
        _builder.newLineIfNotEmpty();
        _builder.append("{");
        _builder.newLine();
        _builder.append("\t");
        String _csharpVisibility_1 = this._csharpVisibility.csharpVisibility(op);
        _builder.append(_csharpVisibility_1, "\t");
        _builder.append(" ");
        // op's type was taken from the copy of ts, so this is the payload type's name in the
        // target language.
        String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(op.getType());
        _builder.append(_targetLanguageName, "\t");
        _builder.append(" Payload { get; set; }");
        _builder.newLineIfNotEmpty();
        _builder.append("}");
        _builder.newLine();
        _xblockexpression = _builder.toString();
      }
      return _xblockexpression;
    };
    this._generatorAssignment.<Operation>generateDeclarationWith(op, _function);
    // The args class becomes a feature of the interface built for the declaration's scope, next to
    // the delegate and event member that defineOutEventAccessors places there.
    EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeInterface(this._sExecExtensions.scope(e)).getFeatures();
    _features.add(op);
  }
  
  /**
   * Looks up an args operation without creating one, so it returns null when createEventArg has
   * not yet been called for the same pair. Collections.unmodifiableList keeps the wrapped list's
   * equals and hashCode, so the wrapped key finds the entry stored under a plain ArrayList.
   */
  protected Operation eventArg(final TypeSpecifier ts, final TypedDeclaration e) {
    final ArrayList<?> cacheKey = CollectionLiterals.<Object>newArrayList(ts, e);
    Operation _get = this.createEventArgCache.get(Collections.<Object>unmodifiableList(cacheKey));
    return _get;
  }
  
  /**
   * Builds a new type specifier that refers to a new, unattached Type carrying only the given
   * name. Nothing is looked up in the type system, so each call yields a separate Type object even
   * for equal names.
   */
  public TypeSpecifier eventArgsTypeSpecifier(final String name) {
    TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function = (TypeSpecifier ts) -> {
      Type _createType = this.tFactory.createType();
      final Procedure1<Type> _function_1 = (Type t) -> {
        t.setName(name);
      };
      Type _doubleArrow = ObjectExtensions.<Type>operator_doubleArrow(_createType, _function_1);
      ts.setType(_doubleArrow);
    };
    return ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
  }
  
  /**
   * Defines the raisers, variables and accessors of all events of the statemachine.
   * 
   * @param
   * 		it root context of statemachine (flow)
   */
  public void defineEvents(final ExecutionFlow it) {
    // A HashSet means each flow-level Event is handled once, even if the features list contains it
    // more than once.
    final HashSet<Event> childStmEvents = CollectionLiterals.<Event>newHashSet();
    final Consumer<Event> _function = (Event e) -> {
      childStmEvents.add(e);
    };
    // Only features that are Events and sit directly on the flow are collected here; event
    // definitions inside scopes are handled by the scope loop below.
    Iterables.<Event>filter(it.getFeatures(), Event.class).forEach(_function);
    final Consumer<Event> _function_1 = (Event e) -> {
      // Each flow-level event gets a protected raiser on the state machine class, and its body is
      // built by withInEventGenerator.
      EList<Declaration> _features = this._statemachineClass.stateMachineClass(e).getFeatures();
      Operation _withInEventGenerator = this.withInEventGenerator(
        this._typeBuilder.<Operation>_protected(this._eventRaiser.eventRaiser(e)), e);
      _features.add(_withInEventGenerator);
    };
    childStmEvents.forEach(_function_1);
    final Consumer<Scope> _function_2 = (Scope s) -> {
      final Consumer<EventDefinition> _function_3 = (EventDefinition e) -> {
        // Flag and value members are defined only for in events and local events. Out events skip
        // this block and are handled by the check further down.
        boolean _isInEvent = this._sExecExtensions.isInEvent(e);
        if (_isInEvent || this._sExecExtensions.isLocalEvent(e)) {
          this.defineEventVariables(e);
          boolean _isLocalEvent = this._sExecExtensions.isLocalEvent(e);
          // A local event gets a protected raiser on its scope class.
          if (_isLocalEvent) {
            EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeClass(s).getFeatures();
            Operation _withInEventGenerator = this.withInEventGenerator(
              this._typeBuilder.<Operation>_protected(this._eventRaiser.defineEventRaiser(e)), e);
            _features.add(_withInEventGenerator);
          }
          Scope _scope = this._sExecExtensions.scope(e);
          // In an interface scope the raiser is public. A local event declared in an interface
          // scope passes both checks, so it gets the protected raiser above and this public one.
          if ((_scope instanceof InterfaceScope)) {
            EList<Declaration> _features_1 = this._csharpNamedInterfaceClasses.scopeClass(s).getFeatures();
            Operation _withInEventGenerator_1 = this.withInEventGenerator(
              this._typeBuilder.<Operation>_public(this._eventRaiser.defineEventRaiser(e)), e);
            _features_1.add(_withInEventGenerator_1);
          } else {
            // Outside interface scopes, only events listed among the flow's shadow events get a
            // private raiser and an out event handler here. Any other internal in event gets
            // members but no raiser from this branch.
            final boolean isShadow = IterableExtensions.<Event>contains(this._shadowEventExtensions.getShadowEvents(it), e);
            if (isShadow) {
              EList<Declaration> _features_2 = this._csharpNamedInterfaceClasses.scopeClass(s).getFeatures();
              Operation _defineEventRaiser = this._eventRaiser.defineEventRaiser(e);
              final Procedure1<Operation> _function_4 = (Operation it_1) -> {
                this._typeBuilder._private(it_1);
                this.withInEventGenerator(it_1, e);
              };
              Operation _doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_defineEventRaiser, _function_4);
              _features_2.add(_doubleArrow);
              EList<Declaration> _features_3 = this._csharpNamedInterfaceClasses.scopeClass(s).getFeatures();
              Operation _defineHandlerForEvent = this._outEventHandler.defineHandlerForEvent(e);
              _features_3.add(_defineHandlerForEvent);
            }
          }
        }
        // This check does not depend on the in or local test, so out event accessors are added to
        // the class of the event's own scope, which can differ from s.
        boolean _isOutEvent = this._sExecExtensions.isOutEvent(e);
        if (_isOutEvent) {
          EList<Declaration> _features_4 = this._csharpNamedInterfaceClasses.scopeClass(this._sExecExtensions.scope(e)).getFeatures();
          Operation _defineOutEventAccessors = this.defineOutEventAccessors(e);
          _features_4.add(_defineOutEventAccessors);
        }
      };
      // Event definitions are processed scope by scope, in the order the flow lists its scopes.
      this._sExecExtensions.getEventDefinitions(s).forEach(_function_3);
    };
    it.getScopes().forEach(_function_2);
  }
  
  /**
   * Defines the raised flag and, if the event has a value, the value member.
   * In named scopes these members are internal and are also exposed by
   * signatures of the named interface.
   */
  protected Property defineEventVariables(final EventDefinition e) {
    Property _xblockexpression = null;
    {
      Property evRaisedFlag = null;
      // defineEventRaisedFlag supplies the flag property; the block below only adjusts its
      // visibility and generated text.
      Property _defineEventRaisedFlag = this._eventMembers.defineEventRaisedFlag(e);
      final Procedure1<Property> _function = (Property it) -> {
        final Scope s = this._sExecExtensions.scope(e);
        boolean _isNamedScope = this._sExecExtensions.isNamedScope(s);
        // In a named scope the flag becomes internal and also gets getter and setter text. In
        // other scopes it only gets its variable declaration text.
        if (_isNamedScope) {
          this._csharpVisibility._internal(it);
          final Function0<CharSequence> _function_1 = () -> {
            return this._csharpStatemachineNaming.getterSetter(it, true, true, "");
          };
          this._generatorAssignment.<Property>generateDefinitionWith(it, _function_1);
        }
        final Function0<CharSequence> _function_2 = () -> {
          return this._iVariableCode.variableDeclarationCode(it);
        };
        this._generatorAssignment.<Property>generateDeclarationWith(it, _function_2);
      };
      evRaisedFlag = ObjectExtensions.<Property>operator_doubleArrow(_defineEventRaisedFlag, _function);
      // In a named interface, the flag's origin is cleared and a signature property traced to the
      // event is added to the scope interface instead. The trace therefore points at the public
      // signature, not at the internal flag.
      boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(this._sExecExtensions.scope(e));
      if (_isInNamedInterface) {
        this._originTracing.setOrigin(evRaisedFlag, null);
        EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeInterface(this._sExecExtensions.scope(e)).getFeatures();
        Property _defineEventSignature = this.defineEventSignature(evRaisedFlag);
        final Procedure1<Property> _function_1 = (Property it) -> {
          this._originTracing.traceOrigin(it, e);
        };
        Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_defineEventSignature, _function_1);
        _features.add(_doubleArrow);
      }
      // The value member exists only for events with a value and is not returned. Callers receive
      // only the raised flag.
      Property evValue = null;
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      if (_hasValue) {
        Property _defineEventValueMember = this._eventMembers.defineEventValueMember(e);
        final Procedure1<Property> _function_2 = (Property it) -> {
          final Scope s = this._sExecExtensions.scope(e);
          boolean _isNamedScope = this._sExecExtensions.isNamedScope(s);
          if (_isNamedScope) {
            // Unlike the flag, the value member loses all its annotations before it is made
            // internal in a named scope.
            it.getAnnotations().clear();
            this._csharpVisibility._internal(it);
            final Function0<CharSequence> _function_3 = () -> {
              return this._csharpStatemachineNaming.getterSetter(it, true, true, "");
            };
            this._generatorAssignment.<Property>generateDefinitionWith(it, _function_3);
          }
          final Function0<CharSequence> _function_4 = () -> {
            return this._iVariableCode.variableDeclarationCode(it);
          };
          this._generatorAssignment.<Property>generateDeclarationWith(it, _function_4);
        };
        evValue = ObjectExtensions.<Property>operator_doubleArrow(_defineEventValueMember, _function_2);
        boolean _isInNamedInterface_1 = this._sExecExtensions.isInNamedInterface(this._sExecExtensions.scope(e));
        if (_isInNamedInterface_1) {
          // The value member's signature is added without origin tracing. Only the flag's
          // signature is traced to the event.
          EList<Declaration> _features_1 = this._csharpNamedInterfaceClasses.scopeInterface(this._sExecExtensions.scope(e)).getFeatures();
          Property _defineEventSignature_1 = this.defineEventSignature(evValue);
          _features_1.add(_defineEventSignature_1);
        }
      }
      // The raised flag is returned even when a value member was also defined.
      _xblockexpression = evRaisedFlag;
    }
    return _xblockexpression;
  }
  
  /**
   * Activating an event sets the value member (if any) and the raised flag.
   * If the event has operation meta features, the implementation of the first one is used instead.
   */
  protected BlockExpression activateEventCodeExpression(final BlockExpression block, final Event e, final Parameter param) {
    BlockExpression _xblockexpression = null;
    {
      // When the event carries Operation meta features, the first one's implementation goes into
      // the block and the flag and value assignments are skipped entirely. The remaining meta
      // operations are ignored.
      final boolean hasNoMethods = IterableExtensions.isNullOrEmpty(Iterables.<Operation>filter(e.getMetaFeatures(), Operation.class));
      boolean _not = (!hasNoMethods);
      if (_not) {
        EList<Expression> _expressions = block.getExpressions();
        Expression _implementation = IterableExtensions.<Operation>head(Iterables.<Operation>filter(e.getMetaFeatures(), Operation.class)).getImplementation();
        _expressions.add(_implementation);
      } else {
        // Example for an event with a value: the block receives "valueMember = param" and then
        // "raisedFlag = true". Without a value, only the flag assignment is added.
        boolean _hasValue = this._sExecExtensions.hasValue(e);
        if (_hasValue) {
          EList<Expression> _expressions_1 = block.getExpressions();
          AssignmentExpression _assign = this._expressionBuilder._assign(
            this._expressionBuilder._ref(this._eventMembers.eventValueMemberType(e)), this._expressionBuilder._ref(param));
          _expressions_1.add(_assign);
        }
        EList<Expression> _expressions_2 = block.getExpressions();
        AssignmentExpression _assign_1 = this._expressionBuilder._assign(
          this._expressionBuilder._ref(this._eventMembers.eventRaisedFlagType(e)), 
          this._expressionBuilder._true());
        _expressions_2.add(_assign_1);
      }
      // The same block that was passed in is returned after expressions are appended, so callers
      // can pass a fresh block or one they are already filling.
      _xblockexpression = block;
    }
    return _xblockexpression;
  }
  
  /**
   * Accesses the event queue directly or via the parent reference if the
   * event's context needs one.
   */
  protected ArgumentExpression eventQueueAccess(final Event e) {
    ArgumentExpression _xifexpression = null;
    // Example: when the event's context needs a parent, the result is "parent.queue"; otherwise it
    // is a bare reference to the queue property that eventQueueType picks.
    boolean _needsParent = this._interfaceContext.needsParent(e);
    if (_needsParent) {
      _xifexpression = this._expressionBuilder._dot(
        this._expressionBuilder._ref(this._interfaceContext.parentFor(e)), this.eventQueueType(e));
    } else {
      _xifexpression = this._expressionBuilder._ref(this.eventQueueType(e));
    }
    return _xifexpression;
  }
  
  /**
   * Local events use the internal event queue, all other events the incoming event queue.
   */
  protected Property eventQueueType(final Event e) {
    Property _xifexpression = null;
    boolean _isLocalEvent = this._sExecExtensions.isLocalEvent(e);
    // Example: a local event resolves to the flow's internal event queue, and an in event resolves
    // to the incoming event queue.
    if (_isLocalEvent) {
      _xifexpression = this._eventQueueExtension.internalEventQueue(this._sExecExtensions.flow(e));
    } else {
      _xifexpression = this._eventQueueExtension.incomingEventQueue(this._sExecExtensions.flow(e));
    }
    return _xifexpression;
  }
  
  /**
   * Returns null when the definition has no scope or no named interface class exists for that
   * scope. Otherwise it returns the parent property that InterfaceContext assigns to that
   * interface class.
   */
  protected Property parentFor(final EventDefinition e) {
    Property _xblockexpression = null;
    {
      ComplexType iface = null;
      Scope _scope = this._sExecExtensions.scope(e);
      if (_scope != null) {
        iface = this._csharpNamedInterfaceClasses.namedInterfaceClass(_scope);
      }
      Property _xifexpression = null;
      if (iface!=null) {
        _xifexpression = this._interfaceContext.parentForIface(iface);
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Sets the implementation of an in event raiser: the event is enqueued or activated,
   * optionally traced, and the sub machine or the run cycle is triggered.
   * With thread safe access the block is guarded by a semaphore and the
   * operation returns an async task.
   */
  protected Operation withInEventGenerator(final Operation op, final Event e) {
    Operation _xblockexpression = null;
    {
      Operation r = null;
      final BlockExpression block = this._expressionBuilder._block();
      final Procedure1<BlockExpression> _function = (BlockExpression it) -> {
        boolean _isQueued = this._eventQueue.isQueued(e);
        // For a queued event, the activation block is wrapped in a lambda passed to the queue's
        // enqueue member. The flag and value are therefore set when the queue runs the lambda, not
        // during the raise call.
        if (_isQueued) {
          EList<Expression> _expressions = it.getExpressions();
          FeatureCall _dot = this._expressionBuilder._dot(this.eventQueueAccess(e), 
            this._csharpEventQueueImplementation.enqueue(this._sExecExtensions.flow(e)));
          final Procedure1<LambdaExpression> _function_1 = (LambdaExpression it_1) -> {
            it_1.setExpression(this.activateEventCodeExpression(this._expressionBuilder._block(), e, IterableExtensions.<Parameter>head(op.getParameters())));
          };
          LambdaExpression _doubleArrow = ObjectExtensions.<LambdaExpression>operator_doubleArrow(this._expressionsFactory.createLambdaExpression(), _function_1);
          FeatureCall _with = this._expressionBuilder._with(_dot, _doubleArrow);
          _expressions.add(_with);
        } else {
          // For an unqueued event, the flag and value assignments are appended straight into the
          // raiser body.
          this.activateEventCodeExpression(it, e, IterableExtensions.<Parameter>head(op.getParameters()));
        }
        // With generic tracing enabled, a copy of the event marked as a trace and traced back to e
        // is referenced in the body. That reference comes after the enqueue or activation step.
        final boolean tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this._csharpNamedInterfaceClasses.entry);
        if (tracingGeneric) {
          Event _copy = this._typeBuilder.<Event>copy(e);
          final Procedure1<Event> _function_1 = (Event it_1) -> {
            this._originTracing.traceOrigin(it_1, e);
            this._typeBuilder._trace(it_1);
          };
          final Event traceE = ObjectExtensions.<Event>operator_doubleArrow(_copy, _function_1);
          EList<Expression> _expressions_1 = it.getExpressions();
          ElementReferenceExpression _ref = this._expressionBuilder._ref(traceE);
          _expressions_1.add(_ref);
        }
        // If the flow uses a sub machine, the body notifies the sub machine context member that an
        // event was raised, going through the parent reference when the event's context needs one.
        // In that case the run cycle is not called from here.
        boolean _appliesSubMachine = this._subMachine.appliesSubMachine(this._sExecExtensions.flow(e));
        if (_appliesSubMachine) {
          boolean _needsParent = this._interfaceContext.needsParent(e);
          if (_needsParent) {
            EList<Expression> _expressions_2 = it.getExpressions();
            FeatureCall _dot_1 = this._expressionBuilder._dot(
              this._expressionBuilder._dot(this._expressionBuilder._ref(this._interfaceContext.parentFor(e)), this._subMachine.getSubmachineContextMember(this._sExecExtensions.flow(e))), 
              this._subMachine.eventRaised(this._subMachine.getSubmachineContextMember(this._sExecExtensions.flow(e)).getType()));
            _expressions_2.add(_dot_1);
          } else {
            EList<Expression> _expressions_3 = it.getExpressions();
            FeatureCall _dot_2 = this._expressionBuilder._dot(
              this._expressionBuilder._ref(this._subMachine.getSubmachineContextMember(this._sExecExtensions.flow(e))), 
              this._subMachine.eventRaised(this._subMachine.getSubmachineContextMember(this._sExecExtensions.flow(e)).getType()));
            _expressions_3.add(_dot_2);
          }
        } else {
          // The run cycle is called only when a run cycle operation exists, the flow is event
          // driven and the event is not local. A cycle-based flow or a local event adds no call,
          // and the parent reference is used when the context needs it.
          Operation _runCycle = this._runCycleMethod.runCycle(this._statemachineClass.stateMachineClass(e));
          boolean _tripleNotEquals = (_runCycle != null);
          if (_tripleNotEquals) {
            boolean _isEventDriven = this._eventQueue.isEventDriven(this._sExecExtensions.flow(e));
            if (_isEventDriven) {
              boolean _isLocalEvent = this._sExecExtensions.isLocalEvent(e);
              boolean _not = (!_isLocalEvent);
              if (_not) {
                boolean _needsParent_1 = this._interfaceContext.needsParent(e);
                if (_needsParent_1) {
                  EList<Expression> _expressions_4 = it.getExpressions();
                  FeatureCall _dot_3 = this._expressionBuilder._dot(
                    this._expressionBuilder._ref(this._interfaceContext.parentFor(e)), this._runCycleMethod.runCycle(this._statemachineClass.stateMachineClass(e)));
                  _expressions_4.add(_dot_3);
                } else {
                  EList<Expression> _expressions_5 = it.getExpressions();
                  ElementReferenceExpression _call = this._expressionBuilder._call(this._runCycleMethod.runCycle(this._statemachineClass.stateMachineClass(e)));
                  _expressions_5.add(_call);
                }
              }
            }
          }
        }
      };
      final BlockExpression eventHandlingBlock = ObjectExtensions.<BlockExpression>operator_doubleArrow(block, _function);
      final boolean isThreadSafeAccess = this._csharpGenmodelEntries.isThreadSafeAccess(this._csharpNamedInterfaceClasses.entry);
      // With thread-safe access the body is wrapped by guardWithSemaphore, and the return type is
      // changed to the async task type.
      if (isThreadSafeAccess) {
        op.setImplementation(this._asyncAwait.guardWithSemaphore(e, eventHandlingBlock, false));
        // A shadow event's raiser comes here twice (it is a local event too): its type is wrapped once.
        if (!this._asyncAwait.isAsync(op)) {
          TypeSpecifier _typeSpecifier = this._typeBuilder._typeSpecifier(this._asyncAwait.asyncTaskType());
          final Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier ts) -> {
            // Example: a raiser returning bool becomes the async task type with bool as its type
            // argument, while a void raiser becomes the bare async task type. The original
            // specifier moves into the type arguments.
            boolean _notEquals = (op.getTypeSpecifier().getType() != this._typeBuilder._void());
            if (_notEquals) {
              EList<TypeSpecifier> _typeArguments = ts.getTypeArguments();
              TypeSpecifier _typeSpecifier_1 = op.getTypeSpecifier();
              _typeArguments.add(_typeSpecifier_1);
            }
          };
          final TypeSpecifier asyncTask = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_typeSpecifier, _function_1);
          op.setTypeSpecifier(asyncTask);
        }
      } else {
        // Without thread-safe access the body is used unchanged and the declared return type stays
        // as it was.
        op.setImplementation(eventHandlingBlock);
      }
      final Function0<CharSequence> _function_1 = () -> {
        return this._iMethodCode.methodDefinitionCode(op);
      };
      // The definition text comes from methodDefinitionCode on the final operation, so it reflects
      // any semaphore wrapping and async return type. The method returns whatever
      // generateDefinitionWith returns.
      r = this._generatorAssignment.<Operation>generateDefinitionWith(op, _function_1);
      _xblockexpression = r;
    }
    return _xblockexpression;
  }
  
  /**
   * Generates the out event raiser:
   * - invoke the event
   * - raise the local shadow event, if any
   * - set raised flag and value member
   */
  protected Operation withOutEventGenerator(final Operation op, final TypedDeclaration e) {
    Operation _xblockexpression = null;
    {
      // The raiser's C# text is built by hand rather than from an expression model. Its signature
      // is always void, whatever the operation's type specifier says.
      final Function0<CharSequence> _function = () -> {
        StringConcatenation _builder = new StringConcatenation();
        String _csharpVisibility = this._csharpVisibility.csharpVisibility(op);
        _builder.append(_csharpVisibility);
        _builder.append(" void ");
        String _name = op.getName();
        _builder.append(_name);
        _builder.append("(");
        {
          EList<Parameter> _parameters = op.getParameters();
          boolean _hasElements = false;
          // Parameters are separated by ", ". Each parameter is written as its type literal,
          // followed by generic arguments built from its type's supertypes.
          for(final Parameter p : _parameters) {
            if (!_hasElements) {
              _hasElements = true;
            } else {
              _builder.appendImmediate(", ", "");
            }
            String _asLiteral = this._literals.asLiteral(p.getTypeSpecifier());
            _builder.append(_asLiteral);
            boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(p.getType().getSuperTypes());
            boolean _not = (!_isNullOrEmpty);
            if (_not) {
              _builder.append("<");
              final Function1<TypeSpecifier, Type> _function_1 = (TypeSpecifier ts) -> {
                return ts.getType();
              };
              final List<Type> superTypes = ListExtensions.<TypeSpecifier, Type>map(p.getType().getSuperTypes(), _function_1);
              {
                boolean _hasElements_1 = false;
                // Example: a parameter of type T whose supertypes are A and a nullable B is
                // written as "T<A, B?> name". A type without supertypes gets no angle brackets.
                for(final Type st : superTypes) {
                  if (!_hasElements_1) {
                    _hasElements_1 = true;
                  } else {
                    _builder.appendImmediate(", ", "");
                  }
                  String _name_1 = st.getName();
                  _builder.append(_name_1);
                  boolean _isNullable = this._csharpTypeBuilder.isNullable(st);
                  if (_isNullable) {
                    _builder.append("?");
                  }
                }
              }
              _builder.append(">");
            }
            _builder.append(" ");
            String _name_2 = p.getName();
            _builder.append(_name_2);
          }
        }
        _builder.append(") {");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        String _name_3 = this._outEvent.eventDefinition(e).getName();
        _builder.append(_name_3, "\t");
        // The null-conditional "?.Invoke" in C# does nothing when no handler is subscribed.
        // Otherwise every subscriber receives this object as sender plus the event args built
        // next.
        _builder.append("?.Invoke(this, ");
        Property _traceEventForStm = this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(e));
        boolean _tripleEquals = (e == _traceEventForStm);
        // The state machine's trace event passes the incoming value itself as its args. Every
        // other out event builds a new args object.
        if (_tripleEquals) {
          _builder.append("value");
        } else {
          _builder.append("new ");
          boolean _hasValueOrMetaValue = this._sExecExtensions.hasValue(e) || this._sExecExtensions.hasMetaValue(e);
          // Example: an event "done" with a value gives "new Done<suffix>(){ Payload = value }",
          // and an event with neither a value nor a meta value gives "new <suffix>()".
          if (_hasValueOrMetaValue) {
            // With a value or a meta value, the args class from createEventArg is used, looked up
            // by the payload type defineOutEventAccessors created it for.
            Operation _eventArg = this.eventArg(this._sExecExtensions.hasValue(e) ? e.getTypeSpecifier() : IterableExtensions.<Property>head(Iterables.<Property>filter(e.getMetaFeatures(), Property.class)).getTypeSpecifier(), e);
            _builder.append(_eventArg.getName(), "\t");
          } else {
            _builder.append(CsharpTypeBuilder.CSHARP_EVENT_ARGS, "\t");
          }
          _builder.append("()");
          boolean _hasValueOrMetaValue_1 = this._sExecExtensions.hasValue(e) || this._sExecExtensions.hasMetaValue(e);
          if (_hasValueOrMetaValue_1) {
            _builder.append("{");
            _builder.newLineIfNotEmpty();
            _builder.append("\t");
            _builder.append("\t");
            _builder.append("Payload = ");
            String _asParameter = this.asParameter(e);
            _builder.append(_asParameter, "\t\t");
            _builder.newLineIfNotEmpty();
            _builder.append("\t");
            _builder.append("}");
          }
        }
        _builder.append(");");
        _builder.newLineIfNotEmpty();
        {
          // If the out event has a local shadow event, the raiser also calls that shadow event's
          // raiser and forwards its own parameter names. The target is the first local event whose
          // origin event is e.
          if (((e instanceof Event) && (this._shadowEventExtensions.getLocalOutEvent(((Event) e)) != null))) {
            _builder.append("\t");
            Scope _scope = this._sExecExtensions.scope(e);
            boolean _needsStatemachineReference = this._csharpNamedInterfaceClasses.needsStatemachineReference(_scope);
            // The call is prefixed with the parent reference only when the scope needs a state
            // machine reference and the event sits in a named interface. Otherwise the raiser is
            // called unqualified.
            if (_needsStatemachineReference) {
              boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(e);
              if (_isInNamedInterface) {
                _builder.append(InterfaceContext.PARENT, "\t");
                _builder.append(".");
              }
            }
            final Function1<EventDefinition, Boolean> _function_1 = (EventDefinition ev) -> {
              Event _originEvent = this._eventBuffer.originEvent(ev);
              return Boolean.valueOf((_originEvent == e));
            };
            String _asRaiser = this.asRaiser(IterableExtensions.<EventDefinition>head(IterableExtensions.<EventDefinition>filter(this._sExecExtensions.getLocalEvents(this._sExecExtensions.flow(e)), _function_1)));
            _builder.append(_asRaiser, "\t");
            _builder.append("(");
            EList<Parameter> _parameters_1 = op.getParameters();
            boolean _hasElements_1 = false;
            for(final Parameter param : _parameters_1) {
              if (!_hasElements_1) {
                _hasElements_1 = true;
              } else {
                _builder.appendImmediate(", ", "\t");
              }
              String _name_4 = param.getName();
              _builder.append(_name_4, "\t");
            }
            _builder.append(");");
          }
        }
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        {
          boolean _and = false;
          // With out event getters enabled and a flag present, the body sets the flag to true and,
          // if a value member exists, copies the value into it. The text refers to the parameter
          // as "value", matching what _asParameter returns.
          boolean _useOutEventGetters = this._generatorPredicate.useOutEventGetters();
          if (!_useOutEventGetters) {
            _and = false;
          } else {
            Property _eventRaisedFlagType = this._eventMembers.eventRaisedFlagType(e);
            boolean _tripleNotEquals = (_eventRaisedFlagType != null);
            _and = _tripleNotEquals;
          }
          if (_and) {
            String _name_5 = this._eventMembers.eventRaisedFlagType(e).getName();
            _builder.append(_name_5, "\t");
            _builder.append(" = true;");
            _builder.newLineIfNotEmpty();
            _builder.append("\t");
            {
              Property _eventValueMemberType = this._eventMembers.eventValueMemberType(e);
              boolean _tripleNotEquals_1 = (_eventValueMemberType != null);
              if (_tripleNotEquals_1) {
                String _name_6 = this._eventMembers.eventValueMemberType(e).getName();
                _builder.append(_name_6, "\t");
                _builder.append(" = value;");
              }
            }
          }
        }
        _builder.newLineIfNotEmpty();
        _builder.append("}");
        _builder.newLine();
        return _builder.toString();
      };
      // The lambda is registered as the operation's definition text, and this method returns what
      // generateDefinitionWith returns.
      _xblockexpression = this._generatorAssignment.<Operation>generateDefinitionWith(op, _function);
    }
    return _xblockexpression;
  }
  
  /**
   * Defines everything an out event needs: the delegate operation, the handler type,
   * the event member, the event args class for a payload, the optional getters
   * and the public raiser.
   */
  public Operation defineOutEventAccessors(final TypedDeclaration e) {
    Operation _xblockexpression = null;
    {
      Operation r = null;
      // The delegate operation from the map is renamed to the handler name and made public. On its
      // first creation its parameter names were already built from the earlier identifier name.
      Operation _defineDelegateOperation = this.defineDelegateOperation(e);
      final Procedure1<Operation> _function = (Operation it) -> {
        it.setName(this._outEvent.asHandler(e));
        this._typeBuilder._public(it);
      };
      ObjectExtensions.<Operation>operator_doubleArrow(_defineDelegateOperation, _function);
      // The handler type comes from the OutEvent concept, not from defineDelegateType in this
      // class. It is added to the scope interface only when the declaration has a scope.
      ComplexType _defineDelegateType = this._outEvent.defineDelegateType(e);
      final Procedure1<ComplexType> _function_1 = (ComplexType it) -> {
        Scope _scope = this._sExecExtensions.scope(e);
        boolean _tripleNotEquals = (_scope != null);
        if (_tripleNotEquals) {
          EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeInterface(this._sExecExtensions.scope(e)).getFeatures();
          _features.add(it);
        }
      };
      ObjectExtensions.<ComplexType>operator_doubleArrow(_defineDelegateType, _function_1);
      Property _eventDefinition = this._outEvent.eventDefinition(e);
      final Procedure1<Property> _function_2 = (Property it) -> {
        boolean _useOutEventGetters = this._generatorPredicate.useOutEventGetters();
        if (_useOutEventGetters) {
          // With getters enabled, the first origin trace adapter is removed from the event member.
          // Tracing then rests on the getter signatures, which outEventGetters traces to e.
          it.eAdapters().remove(IterableExtensions.<OriginTraceAdapter>head(Iterables.<OriginTraceAdapter>filter(it.eAdapters(), OriginTraceAdapter.class)));
        }
        final Function0<CharSequence> _function_3 = () -> {
          return this._iVariableCode.variableDeclarationCode(it);
        };
        this._generatorAssignment.<Property>generateDeclarationWith(it, _function_3);
        EObject container = null;
        Scope _scope = this._sExecExtensions.scope(e);
        boolean _tripleNotEquals = (_scope != null);
        if (_tripleNotEquals) {
          container = this._sExecExtensions.scope(e);
        } else {
          // A declaration without a scope is placed in the interface for its EMF container
          // instead.
          container = e.eContainer();
        }
        EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeInterface(container).getFeatures();
        _features.add(it);
        boolean _isNamedScope = this._sExecExtensions.isNamedScope(this._sExecExtensions.scope(e));
        // In a named scope, the scope class also gets its own copy of the event member with its
        // own declaration text, while the original stays in the interface.
        if (_isNamedScope) {
          EList<Declaration> _features_1 = this._csharpNamedInterfaceClasses.scopeClass(this._sExecExtensions.scope(e)).getFeatures();
          Property _copy = this._typeBuilder.<Property>copy(it);
          final Procedure1<Property> _function_4 = (Property c) -> {
            final Function0<CharSequence> _function_5 = () -> {
              return this._iVariableCode.variableDeclarationCode(c);
            };
            this._generatorAssignment.<Property>generateDeclarationWith(c, _function_5);
          };
          Property _doubleArrow_1 = ObjectExtensions.<Property>operator_doubleArrow(_copy, _function_4);
          _features_1.add(_doubleArrow_1);
        }
      };
      ObjectExtensions.<Property>operator_doubleArrow(_eventDefinition, _function_2);
      // createEventArg runs here, before the raiser is built, with the same key that
      // withOutEventGenerator later passes to eventArg. A value uses e's own type specifier;
      // otherwise the first meta Property's specifier is used. That is why the lookup in the
      // raiser text finds the args class.
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      if (_hasValue) {
        this.createEventArg(e.getTypeSpecifier(), e);
      } else {
        boolean _hasMetaValue = this._sExecExtensions.hasMetaValue(e);
        if (_hasMetaValue) {
          TypeSpecifier _typeSpecifier = IterableExtensions.<Property>head(Iterables.<Property>filter(e.getMetaFeatures(), Property.class)).getTypeSpecifier();
          this.createEventArg(_typeSpecifier, e);
        }
      }
      boolean _useOutEventGetters = this._generatorPredicate.useOutEventGetters();
      // Getters are built only when the option is on and the declaration belongs to a flow.
      boolean _and = (_useOutEventGetters && (this._sExecExtensions.flow(e) != null));
      if (_and) {
        this.outEventGetters(e);
      }
      // The raiser is built last, after the event member and args class it refers to exist, and is
      // then made public.
      Operation _defineEventRaiser = this._eventRaiser.defineEventRaiser(e);
      Operation _withOutEventGenerator = this.withOutEventGenerator(_defineEventRaiser, e);
      final Procedure1<Operation> _function_3 = (Operation it) -> {
        this._typeBuilder._public(it);
      };
      r = ObjectExtensions.<Operation>operator_doubleArrow(_withOutEventGenerator, _function_3);
      _xblockexpression = r;
    }
    return _xblockexpression;
  }
  
  public boolean outEventGetters(final TypedDeclaration e) {
    boolean _xblockexpression = false;
    {
      boolean r = false;
      // Unlike defineEventVariables, the flag here is public, carries the internally-defined-type
      // annotation, and gets both getter/setter definition text and declaration text in every
      // scope.
      Property _defineEventRaisedFlag = this._eventMembers.defineEventRaisedFlag(e);
      final Procedure1<Property> _function = (Property p) -> {
        this._typeBuilder._public(p);
        this._internallyDefinedTypeAnnotation._internallyDefinedType(p);
        final Function0<CharSequence> _function_1 = () -> {
          return this._csharpStatemachineNaming.getterSetter(p, true, true, "");
        };
        this._generatorAssignment.<Property>generateDefinitionWith(p, _function_1);
        final Function0<CharSequence> _function_2 = () -> {
          return this._iVariableCode.variableDeclarationCode(p);
        };
        this._generatorAssignment.<Property>generateDeclarationWith(p, _function_2);
      };
      final Property evRaisedFlag = ObjectExtensions.<Property>operator_doubleArrow(_defineEventRaisedFlag, _function);
      boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(this._sExecExtensions.scope(e));
      // In a named interface the flag's signature is added to the scope interface and traced to e.
      if (_isInNamedInterface) {
        EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeInterface(this._sExecExtensions.scope(e)).getFeatures();
        Property _defineEventSignature = this.defineEventSignature(evRaisedFlag);
        final Procedure1<Property> _function_1 = (Property it) -> {
          this._originTracing.traceOrigin(it, e);
        };
        Property _doubleArrow = ObjectExtensions.<Property>operator_doubleArrow(_defineEventSignature, _function_1);
        _features.add(_doubleArrow);
      }
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      // The value member is public and gets the same getter/setter and declaration text as the
      // flag, but no internally-defined-type annotation.
      if (_hasValue) {
        Property _defineEventValueMember = this._eventMembers.defineEventValueMember(e);
        final Procedure1<Property> _function_2 = (Property p) -> {
          this._typeBuilder._public(p);
          final Function0<CharSequence> _function_3 = () -> {
            return this._csharpStatemachineNaming.getterSetter(p, true, true, "");
          };
          this._generatorAssignment.<Property>generateDefinitionWith(p, _function_3);
          final Function0<CharSequence> _function_4 = () -> {
            return this._iVariableCode.variableDeclarationCode(p);
          };
          this._generatorAssignment.<Property>generateDeclarationWith(p, _function_4);
        };
        final Property evValue = ObjectExtensions.<Property>operator_doubleArrow(_defineEventValueMember, _function_2);
        boolean _isInNamedInterface_1 = this._sExecExtensions.isInNamedInterface(this._sExecExtensions.scope(e));
        if (_isInNamedInterface_1) {
          EList<Declaration> _features_1 = this._csharpNamedInterfaceClasses.scopeInterface(this._sExecExtensions.scope(e)).getFeatures();
          Property _defineEventSignature_1 = this.defineEventSignature(evValue);
          // The result is true only when the value signature was added to a named interface. An
          // event without a value, or outside a named interface, yields false even though the flag
          // was defined.
          r = _features_1.add(_defineEventSignature_1);
        }
      }
      _xblockexpression = r;
    }
    return _xblockexpression;
  }
  
  public Property defineEventSignature(final TypedDeclaration ev) {
    // One signature exists per declaration. A second call returns the stored property and does not
    // rebuild its text.
    final ArrayList<?> cacheKey = CollectionLiterals.<Object>newArrayList(ev);
    final Property signature;
    synchronized (this.defineEventSignatureCache) {
      boolean _containsKey = this.defineEventSignatureCache.containsKey(cacheKey);
      if (_containsKey) {
        return this.defineEventSignatureCache.get(cacheKey);
      }
      // Example: a member named "someFlag" gets a signature property named "SomeFlag" with the
      // member's type.
      final String firstUpper = StringExtensions.toFirstUpper(ev.getName());
      signature = this._typeBuilder._variable(firstUpper, ev.getType());
      this.defineEventSignatureCache.put(cacheKey, signature);
    }
    // Initialization runs only for a newly created signature, after the lock is released.
    this.initEventSignature(signature, ev);
    return signature;
  }
  
  /**
   * Makes the signature public and sets its definition text to a getter/setter signature without a
   * body. Both flags passed in are true.
   */
  private void initEventSignature(final Property signature, final TypedDeclaration ev) {
    this._typeBuilder._public(signature);
    final Function0<CharSequence> _function = () -> {
      return this._csharpStatemachineNaming.getterSetterSignature(signature, true, true);
    };
    this._generatorAssignment.<Property>generateDefinitionWith(signature, _function);
  }
  
  /**
   * Lookup only; returns null when defineEventSignature has not been called for this declaration.
   */
  public Property eventSignature(final TypedDeclaration declaration) {
    Property _get = this.defineEventSignatureCache.get(Collections.<Object>unmodifiableList(CollectionLiterals.<Object>newArrayList(declaration)));
    return _get;
  }
  
  protected Operation defineSubscription(final EventDefinition e) {
    Operation _xblockexpression = null;
    {
      // The subscribe function returns void and is named by asSubscribe for the event.
      Type _type = this._iTypeSystem.getType("void");
      final Operation op = this._typeBuilder._op(this._csharpStatemachineNaming.asSubscribe(e), _type);
      final Procedure1<Operation> _function = (Operation it) -> {
        final Parameter param = ObjectExtensions.<Parameter>operator_doubleArrow(this.tFactory.createParameter(), ((Procedure1<Parameter>) (Parameter it_1) -> {
          it_1.setName("handlerToRegister");
          TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
          final Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier ts) -> {
            // The parameter's type is delegateType(e), read from the map, so defineDelegateType
            // must already have run for e; otherwise the type is null.
            ts.setType(this.delegateType(e));
          };
          TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_1);
          it_1.setTypeSpecifier(_doubleArrow);
        }));
        EList<Parameter> _parameters = it.getParameters();
        _parameters.add(param);
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("Function to subscribe for out event ");
        String _name = e.getName();
        _builder.append(_name);
        this._documentation.documentation(it, _builder.toString());
        this._typeBuilder._public(it);
        // The subscribe function is explicitly an instance member, because it adds the handler to
        // this object's event member.
        it.setStatic(false);
        AssignmentExpression _assignment = this._expressionBuilder._assignment(
          this._expressionBuilder._ref(this._outEvent.eventDefinition(e)), 
          this._expressionBuilder._ref(param));
        final Procedure1<AssignmentExpression> _function_1 = (AssignmentExpression it_1) -> {
          // ADD_ASSIGN makes the body "eventMember += handlerToRegister", C#'s way of adding a
          // handler to an event. Earlier subscribers are kept.
          it_1.setOperator(AssignmentOperator.ADD_ASSIGN);
        };
        AssignmentExpression _doubleArrow = ObjectExtensions.<AssignmentExpression>operator_doubleArrow(_assignment, _function_1);
        it.setImplementation(this._expressionBuilder._block(_doubleArrow));
        final Function0<CharSequence> _function_2 = () -> {
          return this._iMethodCode.methodDefinitionCode(it);
        };
        this._generatorAssignment.<Operation>generateDefinitionWith(it, _function_2);
      };
      final Operation method = ObjectExtensions.<Operation>operator_doubleArrow(op, _function);
      // The subscribe function goes into the class of the event's scope, not into its interface.
      EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeClass(this._sExecExtensions.scope(e)).getFeatures();
      _features.add(method);
      _xblockexpression = method;
    }
    return _xblockexpression;
  }
  
  /**
   * Adds the sender parameter and the event args parameter to the delegate operation.
   */
  protected Operation delegateParams(final Operation op, final TypedDeclaration e) {
    Operation _xblockexpression = null;
    {
      Operation r = null;
      EObject container = null;
      Scope _scope = this._sExecExtensions.scope(e);
      boolean _tripleNotEquals = (_scope != null);
      if (_tripleNotEquals) {
        container = this._sExecExtensions.scope(e);
      } else {
        container = e.eContainer();
      }
      // The sender parameter's name carries the type text, as in "<InterfaceName> sender", while
      // its type specifier is void. The scope interface, or the container's interface for
      // scope-less declarations, gives the name.
      final String interfaceName = this._csharpNamedInterfaceClasses.scopeInterface(container).getName();
      String _operator_plus = StringExtensions.operator_plus(interfaceName, " sender");
      final Operation senderParam = this._typeBuilder._param(op, _operator_plus, this.createVoidType());
      final Procedure1<Operation> _function = (Operation p) -> {
        this._csharpTypeBuilder._eventArgs(p);
      };
      ObjectExtensions.<Operation>operator_doubleArrow(senderParam, _function);
      Operation valueResult = null;
      // Only one second parameter is added. A value takes precedence over a meta value, which
      // takes precedence over a typed declaration with supertypes; anything else gets a plain args
      // parameter.
      boolean _hasValue = this._sExecExtensions.hasValue(e);
      if (_hasValue) {
        // The name uses op's current name. When called from initDelegateOperation, that is still
        // the identifier name, so an event "done" yields "Done<suffix> e" even though
        // defineOutEventAccessors renames the operation later.
        final String firstUpper = StringExtensions.toFirstUpper(op.getName());
        String _operator_plus_1 = StringExtensions.operator_plus(firstUpper, CsharpTypeBuilder.CSHARP_EVENT_ARGS);
        String _operator_plus_2 = StringExtensions.operator_plus(_operator_plus_1, " e");
        final Operation eventArgsParam = this._typeBuilder._param(op, _operator_plus_2, 
          EcoreUtil.<TypeSpecifier>copy(e.getTypeSpecifier()));
        final Procedure1<Operation> _function_1 = (Operation p) -> {
          this._csharpTypeBuilder._eventArgs(p);
        };
        valueResult = ObjectExtensions.<Operation>operator_doubleArrow(eventArgsParam, _function_1);
      } else {
        Operation metaResult = null;
        boolean _hasMetaValue = this._sExecExtensions.hasMetaValue(e);
        if (_hasMetaValue) {
          final String firstUpper_1 = StringExtensions.toFirstUpper(op.getName());
          String _operator_plus_3 = StringExtensions.operator_plus(firstUpper_1, CsharpTypeBuilder.CSHARP_EVENT_ARGS);
          String _operator_plus_4 = StringExtensions.operator_plus(_operator_plus_3, " e");
          final Operation metaParam = this._typeBuilder._param(op, _operator_plus_4, 
            EcoreUtil.<TypeSpecifier>copy(IterableExtensions.<Property>head(Iterables.<Property>filter(e.getMetaFeatures(), Property.class)).getTypeSpecifier()));
          final Procedure1<Operation> _function_2 = (Operation p) -> {
            this._csharpTypeBuilder._eventArgs(p);
          };
          metaResult = ObjectExtensions.<Operation>operator_doubleArrow(metaParam, _function_2);
        } else {
          Operation typedResult = null;
          boolean _and = false;
          boolean _notEquals = (!Objects.equal(e.getType(), null));
          if (!_notEquals) {
            _and = false;
          } else {
            boolean _isNullOrEmpty_1 = IterableExtensions.isNullOrEmpty(e.getType().getSuperTypes());
            boolean _not_1 = (!_isNullOrEmpty_1);
            _and = _not_1;
          }
          if (_and) {
            final Type type = e.getType();
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("<");
            final Function1<TypeSpecifier, Type> _function_3 = (TypeSpecifier ts) -> {
              return ts.getType();
            };
            final List<Type> superTypes = ListExtensions.<TypeSpecifier, Type>map(e.getType().getSuperTypes(), _function_3);
            {
              boolean _hasElements = false;
              // Example: a declaration of type T with supertypes A and a nullable B yields a
              // parameter named "T<A, B?> e" with a copy of the declaration's type specifier.
              for(final Type st : superTypes) {
                if (!_hasElements) {
                  _hasElements = true;
                } else {
                  _builder.appendImmediate(", ", "");
                }
                String _name = st.getName();
                _builder.append(_name);
                boolean _isNullable = this._csharpTypeBuilder.isNullable(st);
                if (_isNullable) {
                  _builder.append("?");
                }
              }
            }
            _builder.append(">");
            final String typeName = (type.getName() + _builder.toString());
            String _operator_plus_5 = StringExtensions.operator_plus(typeName, " e");
            final Operation typedParam = this._typeBuilder._param(op, _operator_plus_5, 
              EcoreUtil.<TypeSpecifier>copy(e.getTypeSpecifier()));
            final Procedure1<Operation> _function_4 = (Operation p) -> {
              this._csharpTypeBuilder._eventArgs(p);
            };
            typedResult = ObjectExtensions.<Operation>operator_doubleArrow(typedParam, _function_4);
          } else {
            // Without a value, meta value or generic type, the parameter is written as "<suffix>
            // e" with a void type specifier.
            final Operation voidParam = this._typeBuilder._param(op, 
              StringExtensions.operator_plus(CsharpTypeBuilder.CSHARP_EVENT_ARGS, " e"), 
              this.createVoidType());
            final Procedure1<Operation> _function_5 = (Operation p) -> {
              this._csharpTypeBuilder._eventArgs(p);
            };
            typedResult = ObjectExtensions.<Operation>operator_doubleArrow(voidParam, _function_5);
          }
          metaResult = typedResult;
        }
        valueResult = metaResult;
      }
      // The returned operation is the second parameter that was added, not op itself.
      r = valueResult;
      _xblockexpression = r;
    }
    return _xblockexpression;
  }
  
  /**
   * Each call creates a new specifier, so every parameter gets its own object rather than a shared
   * one.
   */
  protected TypeSpecifier createVoidType() {
    TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
      it.setType(this._iTypeSystem.getType("void"));
    };
    return ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
  }
  
  protected Operation defineDelegateOperation(final TypedDeclaration e) {
    // One delegate operation exists per declaration. Its name starts as the declaration's name
    // passed through asIdentifier.
    final ArrayList<?> cacheKey = CollectionLiterals.<Object>newArrayList(e);
    final Operation delegate;
    synchronized (this.defineDelegateOperationCache) {
      boolean _containsKey = this.defineDelegateOperationCache.containsKey(cacheKey);
      if (_containsKey) {
        return this.defineDelegateOperationCache.get(cacheKey);
      }
      String _asIdentifier = this._iNamingService.asIdentifier(e.getName());
      delegate = this._typeBuilder._op(_asIdentifier);
      this.defineDelegateOperationCache.put(cacheKey, delegate);
    }
    // Parameters, documentation and placement are set only when the delegate is first created.
    this.initDelegateOperation(delegate, e);
    return delegate;
  }
  
  private void initDelegateOperation(final Operation delegate, final TypedDeclaration e) {
    TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function = (TypeSpecifier it) -> {
      it.setType(this._iTypeSystem.getType("void"));
    };
    TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
    delegate.setTypeSpecifier(_doubleArrow);
    this.delegateParams(delegate, e);
    EObject container = null;
    Scope _scope = this._sExecExtensions.scope(e);
    boolean _tripleNotEquals = (_scope != null);
    if (_tripleNotEquals) {
      container = this._sExecExtensions.scope(e);
    } else {
      container = e.eContainer();
    }
    // Example: an event "done" in a scope yields "Delegate for event done of <scope
    // description>."; without a scope the text is "Delegate for event done ." with the extra space
    // left in.
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("Delegate for event ");
    String _name = e.getName();
    _builder.append(_name);
    _builder.append(" ");
    {
      Scope _scope_1 = this._sExecExtensions.scope(e);
      boolean _tripleNotEquals_1 = (_scope_1 != null);
      if (_tripleNotEquals_1) {
        _builder.append("of ");
        CharSequence _scopeDescription = this._sExecExtensions.scopeDescription(this._sExecExtensions.scope(e));
        _builder.append(_scopeDescription);
      }
    }
    _builder.append(".");
    this._documentation.documentation(delegate, _builder.toString());
    this._csharpTypeBuilder._delegate(delegate);
    // The delegate is marked as a C# delegate and explicitly made an instance member. It gets
    // declaration text only, since a delegate has no body.
    delegate.setStatic(false);
    final Function0<CharSequence> _function_1 = () -> {
      return this._iMethodCode.methodDeclarationCode(delegate);
    };
    this._generatorAssignment.<Operation>generateDeclarationWith(delegate, _function_1);
    // The delegate goes into the scope interface, or into the container's interface when the
    // declaration has no scope.
    EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeInterface(container).getFeatures();
    _features.add(delegate);
  }
  
  protected ComplexType defineDelegateType(final EventDefinition e) {
    // One handler type exists per event definition; the new ComplexType is stored before it gets a
    // name, and initDelegateType names it.
    final ArrayList<?> cacheKey = CollectionLiterals.<Object>newArrayList(e);
    final ComplexType delegateType;
    synchronized (this.defineDelegateTypeCache) {
      boolean _containsKey = this.defineDelegateTypeCache.containsKey(cacheKey);
      if (_containsKey) {
        return this.defineDelegateTypeCache.get(cacheKey);
      }
      ComplexType _createComplexType = this.tFactory.createComplexType();
      delegateType = _createComplexType;
      this.defineDelegateTypeCache.put(cacheKey, delegateType);
    }
    this.initDelegateType(delegateType, e);
    return delegateType;
  }
  
  /**
   * The handler type is named by asHandler, the same name defineOutEventAccessors gives the
   * delegate operation, and is added to the scope interface.
   */
  private void initDelegateType(final ComplexType delegateType, final EventDefinition e) {
    delegateType.setName(this._outEvent.asHandler(e));
    EList<Declaration> _features = this._csharpNamedInterfaceClasses.scopeInterface(this._sExecExtensions.scope(e)).getFeatures();
    _features.add(delegateType);
  }
  
  /**
   * Lookup only; returns null when defineDelegateType has not run for this definition.
   */
  public ComplexType delegateType(final EventDefinition definition) {
    ComplexType _get = this.defineDelegateTypeCache.get(Collections.<Object>unmodifiableList(CollectionLiterals.<Object>newArrayList(definition)));
    return _get;
  }
  
  /**
   * Always "value", the name that the raiser text and the Payload initializer refer to.
   */
  protected String _asParameter(final EventDefinition definition) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("value");
    return _builder.toString();
  }
  
  /**
   * Example: a definition named "done" gives "RaiseDone" when asIdentifier leaves the name
   * unchanged; the first letter of the identifier is upper-cased.
   */
  public String asRaiser(final EventDefinition definition) {
    final String firstUpper = StringExtensions.toFirstUpper(this._iNamingService.asIdentifier(definition.getName()));
    return StringExtensions.operator_plus("Raise", firstUpper);
  }
  
  /**
   * Example: an event with a value of type int gives "<int literal> value". With only a meta
   * value, the meta value's type literal is used instead. With neither, the result is the empty
   * string.
   */
  public String valueParams(final EventDefinition definition) {
    String _xifexpression = null;
    boolean _hasValue = this._sExecExtensions.hasValue(definition);
    if (_hasValue) {
      String _asLiteral = this._literals.asLiteral(definition.getTypeSpecifier());
      String _operator_plus = StringExtensions.operator_plus(_asLiteral, " ");
      String _asParameter = this.asParameter(definition);
      _xifexpression = StringExtensions.operator_plus(_operator_plus, _asParameter);
    } else {
      String _xifexpression_1 = null;
      boolean _hasMetaValue = this._sExecExtensions.hasMetaValue(definition);
      if (_hasMetaValue) {
        String _asLiteral_1 = this._literals.asLiteral(this.getMetaValue(definition));
        String _operator_plus_1 = StringExtensions.operator_plus(_asLiteral_1, " ");
        String _asParameter_1 = this.asParameter(definition);
        _xifexpression_1 = StringExtensions.operator_plus(_operator_plus_1, _asParameter_1);
      } else {
        _xifexpression_1 = "";
      }
      _xifexpression = _xifexpression_1;
    }
    return _xifexpression;
  }
  
  /**
   * Dispatches on the runtime class: an EventDefinition gives "value", and a String goes to the
   * String overload of _asParameter. Any other argument, including null, for which both instanceof
   * tests fail, throws IllegalArgumentException with text such as "Unhandled parameter types:
   * [null]".
   */
  @XbaseGenerated
  public String asParameter(final Object definition) {
    if (definition instanceof EventDefinition) {
      return _asParameter((EventDefinition)definition);
    } else if (definition instanceof String) {
      return _asParameter((String)definition);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(definition).toString());
    }
  }
}
