/*
 * Builds the C# code-model members for a statechart's scopes. For each property in every scope of
 * an execution flow, it adds a private backing field and a public accessor to the scope class, and
 * a signature to the scope interface when the scope is named. When the property's type is a
 * statechart, it also adds a nested complex type that mirrors that child machine. Child types are
 * built once per property and kept in childStmCache; the accessor body, a deferred lambda
 * registered with the generator assignment, reads that cache through childStm when code is
 * emitted, after defineMembers has also run defineChildStm. The public defineX and getInitialValue
 * methods dispatch on the argument's runtime type to the underscore overloads, whose catch-all
 * forms return null.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.concepts.Documentation;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.concepts.EventRaiser;
import com.garvolio.create.base.generator.csharp.concepts.OutEvent;
import com.garvolio.create.base.generator.csharp.concepts.OutEventHandler;
import com.garvolio.create.base.model.bindings.OutProperty;
import com.garvolio.create.base.model.bindings.PropertyChangedNotification;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpStatemachineExpressionCode;
import com.garvolio.create.statechart.generator.csharp.transformation.OutPropertyEventHandler;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.core.codemodel.InterfaceContext;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.concepts.EventMembers;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.ShadowEventExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function0;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Apart from injected helpers, the only state an instance holds is the child-statechart cache,
 * which every call on that instance shares.
 */
@SuppressWarnings("all")
public class CsharpStatemachineMembers {
  /**
   * Resolves the state machine class for a model element; used to scan a class for a parent member
   * and for handler operations.
   */
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  /**
   * Marks fields as required or user-declared and tells handler operations apart from other
   * members.
   */
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  @Inject
  @Extension
  protected ExpressionExtensions _expressionExtensions;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  /**
   * Supplies the scope class and the scope interface that receive the members built here.
   */
  @Inject
  @Extension
  protected CsharpNamedInterfaceClasses _csharpNamedInterfaceClasses;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected Documentation _documentation;
  
  /**
   * Registers code lambdas for a member's declaration or definition, which are evaluated when the
   * member is emitted rather than when it is built.
   */
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected IVariableCode _iVariableCode;
  
  /**
   * Provides keyword-escaped names and the getter/setter text, with or without a setter.
   */
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  /**
   * Links built members to the model elements they came from; most lookups in this class compare
   * these origins by identity (==).
   */
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected ITypeValueProvider _iTypeValueProvider;
  
  /**
   * Decides whether a type is a statechart type and whether a complex type is a named interface.
   */
  @Inject
  @Extension
  protected Statechart2TypeTransformation _statechart2TypeTransformation;
  
  @Inject
  @Extension
  protected EventRaiser _eventRaiser;
  
  @Inject
  @Extension
  protected OutEvent _outEvent;
  
  @Inject
  @Extension
  protected OutEventHandler _outEventHandler;
  
  /**
   * Yields the shadow events of a child flow, which decide how out events are mirrored.
   */
  @Inject
  @Extension
  protected ShadowEventExtensions _shadowEventExtensions;
  
  /**
   * Builds the raised-flag and value members for an event.
   */
  @Inject
  @Extension
  protected EventMembers _eventMembers;
  
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  /**
   * Turns an event member into its public event signature.
   */
  @Inject
  @Extension
  protected CsharpStatemachineEvents _csharpStatemachineEvents;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  /**
   * Gives the change-notification operations whose implementations form part of a property's
   * accessor code.
   */
  @Inject
  @Extension
  protected PropertyChangedNotification _propertyChangedNotification;
  
  @Inject
  @Extension
  protected CsharpStatemachineExpressionCode _csharpStatemachineExpressionCode;
  
  @Inject
  @Extension
  protected OutProperty _outProperty;
  
  /**
   * Names the event, argument type and value field used when an out property reports a change.
   */
  @Inject
  @Extension
  protected OutPropertyEventHandler _outPropertyEventHandler;
  
  /**
   * Singleton EMF factory for expression model objects.
   */
  @Extension
  protected ExpressionsFactory expFactory = ExpressionsFactory.eINSTANCE;
  
  /**
   * Maps a one-element list holding a property to the complex type built for its child statechart.
   * List equality is element-wise, so an ArrayList key stored here is found again by the
   * unmodifiable list used in childStm. Access from defineChildStm is synchronized on this map.
   */
  private final HashMap<ArrayList<?>, ComplexType> childStmCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();
  
  /**
   * Walks every scope of the flow, and every Property among that scope's declarations, in
   * declaration order. For each one it adds the field, then the accessor, then the child type if
   * the property is statechart-typed; declarations that are not properties are filtered out.
   */
  public void defineMembers(final ExecutionFlow flow) {
    final Consumer<Scope> _function = (Scope s) -> {
      final Consumer<Property> _function_1 = (Property p) -> {
        this._csharpNamedInterfaceClasses.scopeClass(s).getFeatures().add(this.defineDeclaration(p));
        this._csharpNamedInterfaceClasses.scopeClass(s).getFeatures().add(this.defineDefinition(p));
        // The child type is added after the accessor, but the accessor body is rendered later and
        // finds the child in the cache at that point.
        boolean _isStatechartType = this._statechart2TypeTransformation.isStatechartType(p.getType());
        if (_isStatechartType) {
          this._csharpNamedInterfaceClasses.scopeClass(s).getFeatures().add(this.defineChildStm(p));
        }
        // Interface signatures are added only for named scopes.
        boolean _isNamedScope = this._sExecExtensions.isNamedScope(s);
        if (_isNamedScope) {
          this._csharpNamedInterfaceClasses.scopeInterface(s).getFeatures().add(this.defineSignature(p));
        }
      };
      Iterables.<Property>filter(s.getDeclarations(), Property.class).forEach(_function_1);
    };
    flow.getScopes().forEach(_function);
  }
  
  /**
   * Builds the public interface member, using the same escaped name and resolved type as the field
   * and mirroring the property's const flag. Its definition text always has a getter and has a
   * setter only when the property is not const; for example, a const property yields a getter-only
   * signature.
   */
  protected Property _defineSignature(final Property prop) {
    Property _variable = this._typeBuilder._variable(this._csharpStatemachineNaming.keywordEscapedName(prop), this.getTypeOrAlias(prop));
    final Procedure1<Property> _function = (Property signature) -> {
      signature.setConst(prop.isConst());
      this._typeBuilder._public(signature);
      final Function0<CharSequence> _function_1 = () -> {
        CharSequence _xblockexpression = null;
        {
          // The setter flag is just the negation of const; every accessor branch below repeats
          // this pattern.
          boolean _set = false;
          boolean _isConst = prop.isConst();
          boolean _not = (!_isConst);
          if (_not) {
            _set = true;
          } else {
            _set = false;
          }
          _xblockexpression = this._csharpStatemachineNaming.getterSetterSignature(signature, true, _set);
        }
        return _xblockexpression;
      };
      // Deferred: the lambda runs when the signature is emitted, not here.
      this._generatorAssignment.generateDefinitionWith(signature, _function_1);
    };
    final Property member = ObjectExtensions.<Property>operator_doubleArrow(_variable, _function);
    return member;
  }
  
  /**
   * Catch-all for declarations that are not properties: returns null, so defineSignature yields no
   * member for them.
   */
  protected Property _defineSignature(final Declaration it) {
    return null;
  }
  
  /**
   * Builds the private backing field under the escaped name. It copies the documentation, const
   * and static flags and, in most cases, the initial value; the declaration text comes from the
   * variable code pattern.
   */
  protected Property _defineDeclaration(final Property prop) {
    Property _variable = this._typeBuilder._variable(this._csharpStatemachineNaming.keywordEscapedName(prop), this.getTypeOrAlias(prop));
    final Procedure1<Property> _function = (Property member) -> {
      this._documentation.documentation(member, this._documentation.documentation(prop));
      Expression _initialValue = prop.getInitialValue();
      boolean _tripleNotEquals = (_initialValue != null);
      // A field without a model initial value is left uninitialised.
      if (_tripleNotEquals) {
        // If the initial value references nothing, or references something that is not a typed
        // declaration, it is copied through defineInitialValue.
        if (((this._expressionExtensions.featureOrReference(prop.getInitialValue()) == null) || (!(this._expressionExtensions.featureOrReference(prop.getInitialValue()) instanceof TypedDeclaration)))) {
          member.setInitialValue(this.defineInitialValue(prop.getInitialValue()));
        } else {
          // If the value references a statechart-typed declaration, the field is marked required
          // and gets no initial value; any other typed reference is copied.
          boolean _isStatechartType = this._statechart2TypeTransformation.isStatechartType(((TypedDeclaration) this._expressionExtensions.featureOrReference(prop.getInitialValue())).getType());
          if (_isStatechartType) {
            this._csharpTypeBuilder._required(member);
          } else {
            member.setInitialValue(this.defineInitialValue(prop.getInitialValue()));
          }
        }
      }
      // The field is private and flagged user-declared; the public side is the accessor built by
      // defineDefinition.
      this._typeBuilder._private(member);
      this._csharpTypeBuilder._user_declared(member);
      member.setConst(prop.isConst());
      member.setStatic(prop.isStatic());
      final Function0<CharSequence> _function_1 = () -> {
        return this._iVariableCode.variableDeclarationCode(member);
      };
      // The declaration text is computed lazily when the field is emitted.
      this._generatorAssignment.generateDeclarationWith(member, _function_1);
    };
    return ObjectExtensions.<Property>operator_doubleArrow(_variable, _function);
  }
  
  /**
   * Returns the child type for a statechart-typed property, building and filling it only on the
   * first request for that property. The lookup and insert run under the cache lock, so concurrent
   * first calls create a single type, and the empty type is stored before it is filled.
   */
  public ComplexType defineChildStm(final Property prop) {
    ComplexType _switchResult = null;
    // A single-element list wraps the property to form the key; it matches any equal list holding
    // the same property.
    final ArrayList<?> cacheKey = CollectionLiterals.newArrayList(prop);
    synchronized (this.childStmCache) {
      {
        boolean _containsKey = this.childStmCache.containsKey(cacheKey);
        if (_containsKey) {
          // A cache hit returns at once and skips initChildStm, so features are added to a child
          // type only on its first build.
          return this.childStmCache.get(cacheKey);
        } else {
          ComplexType _complexType = this._typeBuilder._complexType(this._csharpStatemachineNaming.keywordEscapedName(prop));
          _switchResult = _complexType;
          this.childStmCache.put(cacheKey, _switchResult);
        }
      }
    }
    // Filling happens outside the lock; it may call back into defineChildStm for nested
    // statechart-typed properties.
    this.initChildStm(_switchResult, prop);
    return _switchResult;
  }
  
  /**
   * Fills a new child type. It traces the type to the property and tags it with the
   * child-statechart annotation. For each complex type nested in the property's type, it adds a
   * same-named complex type with derived features. Finally it derives features from the property
   * type's own direct members.
   */
  private void initChildStm(final ComplexType childStm, final Property prop) {
    this._originTracing.traceOrigin(childStm, prop);
    // The flow may be missing; the null-safe steps then leave shadow null, and every out event
    // takes the plain path in addFeaturesDerivedFrom.
    final ExecutionFlow flow = this._sExecExtensions.flow(prop);
    Iterable<Event> _shadowEvents = null;
    if (flow!=null) {
      _shadowEvents=this._shadowEventExtensions.getShadowEvents(flow);
    }
    List<Event> _list = null;
    if (_shadowEvents!=null) {
      _list=IterableExtensions.<Event>toList(_shadowEvents);
    }
    final List<Event> shadow = _list;
    this._typeBuilder._annotate(childStm, "__child_statechart__");
    Type _type = prop.getType();
    final Consumer<Declaration> _function = (Declaration f) -> {
      // Only complex-type features become nested interface types; the remaining members are
      // handled by the call on the whole type below.
      if ((f instanceof ComplexType)) {
        final ComplexType iFace = this._typeBuilder._complexType(((ComplexType)f).getName());
        childStm.getFeatures().add(iFace);
        this.addFeaturesDerivedFrom(((ComplexType)f), iFace, shadow);
      }
    };
    ((ComplexType) _type).getFeatures().forEach(_function);
    // The property type is cast to ComplexType. Callers pass only properties that passed
    // isStatechartType, and such a type must be a ComplexType for this cast to hold.
    Type _type_1 = prop.getType();
    this.addFeaturesDerivedFrom(((ComplexType) _type_1), childStm, shadow);
  }
  
  /**
   * Copies annotations from the source type to the target, then maps each event definition and
   * each property of the source onto target members, and returns the target. In events get a
   * raiser operation. Out events either mirror a matching shadow event, or get a raised flag plus
   * signature and, when valued, a value member plus signature. Properties always get a public
   * accessor and, when statechart-typed, a child type as well.
   */
  public ComplexType addFeaturesDerivedFrom(final ComplexType it, final ComplexType target, final List<Event> shadow) {
    ComplexType _switchResult = null;
    final Consumer<Annotation> _function = (Annotation annot) -> {
      target.getAnnotations().add(this._typeBuilder.<Annotation>copy(annot));
    };
    // Annotations are copied rather than moved, so the source type keeps its own.
    it.getAnnotations().forEach(_function);
    final Consumer<EventDefinition> _function_1 = (EventDefinition e) -> {
      Direction _direction = e.getDirection();
      boolean _equals = Objects.equals(_direction, Direction.IN);
      if (_equals) {
        EList<Declaration> _features = target.getFeatures();
        // The raiser is built from a copy of the event and traced back to the original event
        // definition.
        Operation _defineEventRaiser = this._eventRaiser.defineEventRaiser(this._typeBuilder.<TypedDeclaration>copy(e));
        final Procedure1<Operation> _function_2 = (Operation operation) -> {
          this._originTracing.traceOrigin(operation, e);
        };
        Operation _doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_defineEventRaiser, _function_2);
        _features.add(_doubleArrow);
      }
      Direction _direction_1 = e.getDirection();
      boolean _equals_1 = Objects.equals(_direction_1, Direction.OUT);
      if (_equals_1) {
        // An out event is mirrored from a shadow event only if the shadow list is non-empty, some
        // shadow event traces to the same variable as the target's origin, and some shadow event
        // traces to this event's origin.
        if (((!IterableExtensions.isNullOrEmpty(shadow)) && 
          ListExtensions.<Event, Object>map(shadow, ((Function1<Event, Object>) (Event it_1) -> IterableExtensions.<VariableDefinition>head(Iterables.<VariableDefinition>filter(this._originTracing.getOriginTraces(it_1), VariableDefinition.class)))).contains(this.originOfTarget(target))) && 
          ListExtensions.<Event, Object>map(shadow, ((Function1<Event, Object>) (Event it_1) -> IterableExtensions.<EventDefinition>head(Iterables.<EventDefinition>filter(this._originTracing.getOriginTraces(it_1), EventDefinition.class)))).contains(this._originTracing.origin(e))) {
          final Function1<Event, Boolean> _function_3 = (Event it_1) -> {
            VariableDefinition _head = IterableExtensions.<VariableDefinition>head(Iterables.<VariableDefinition>filter(this._originTracing.getOriginTraces(it_1), VariableDefinition.class));
            Object _originOfTarget = this.originOfTarget(target);
            return Boolean.valueOf((_head == _originOfTarget));
          };
          final Function1<Event, Boolean> _function_4 = (Event it_1) -> {
            EventDefinition _head = IterableExtensions.<EventDefinition>head(Iterables.<EventDefinition>filter(this._originTracing.getOriginTraces(it_1), EventDefinition.class));
            Object _origin = this._originTracing.origin(e);
            return Boolean.valueOf((_head == _origin));
          };
          // Picks the first shadow event that meets both identity tests at once: its variable
          // origin is the target's origin and its event origin is this event's origin.
          final Event shadowEv = IterableExtensions.<Event>head(IterableExtensions.<Event>filter(IterableExtensions.<Event>filter(shadow, _function_3), _function_4));
          // The target receives a copy of that shadow event, then a copy of the out-event property
          // built from the shadow event's origin, then a copy of its handler operation. The last
          // two are traced to the copied event.
          final Event ecCopy = this._typeBuilder.<Event>copy(shadowEv);
          target.getFeatures().add(ecCopy);
          EList<Declaration> _features_1 = target.getFeatures();
          Property _eventDefinition = this._typeBuilder.<Property>copy(this._outEvent.eventDefinition(((TypedDeclaration) this._originTracing.origin(shadowEv))));
          final Procedure1<Property> _function_5 = (Property member) -> {
            this._originTracing.traceOrigin(member, ecCopy);
          };
          Property _doubleArrow_1 = ObjectExtensions.<Property>operator_doubleArrow(_eventDefinition, _function_5);
          _features_1.add(_doubleArrow_1);
          Operation _handlerForEvent = this._outEventHandler.handlerForEvent(shadowEv);
          EList<Declaration> _features_2 = target.getFeatures();
          Operation _copy_1 = this._typeBuilder.<Operation>copy(_handlerForEvent);
          final Procedure1<Operation> _function_6 = (Operation operation) -> {
            this._originTracing.traceOrigin(operation, ecCopy);
          };
          Operation _doubleArrow_2 = ObjectExtensions.<Operation>operator_doubleArrow(_copy_1, _function_6);
          _features_2.add(_doubleArrow_2);
        } else {
          EList<Declaration> _features_3 = target.getFeatures();
          Property _defineEventRaisedFlag = this._eventMembers.defineEventRaisedFlag(e);
          final Procedure1<Property> _function_7 = (Property member) -> {
            // The raised flag's origin is cleared, so that origin-based searches such as the
            // subscription lookup in the accessor body match the signature traced below instead of
            // the flag.
            this._originTracing.setOrigin(member, null);
          };
          Property _doubleArrow_3 = ObjectExtensions.<Property>operator_doubleArrow(_defineEventRaisedFlag, _function_7);
          _features_3.add(_doubleArrow_3);
          EList<Declaration> _features_4 = target.getFeatures();
          // The event signature is built from a second raised-flag definition and traced to the
          // event itself.
          Property _defineEventSignature = this._csharpStatemachineEvents.defineEventSignature(this._eventMembers.defineEventRaisedFlag(e));
          final Procedure1<Property> _function_8 = (Property member) -> {
            this._originTracing.traceOrigin(member, e);
          };
          Property _doubleArrow_4 = ObjectExtensions.<Property>operator_doubleArrow(_defineEventSignature, _function_8);
          _features_4.add(_doubleArrow_4);
          // A value member and its signature are added only for events that carry a value.
          boolean _hasValue = this._sExecExtensions.hasValue(e);
          if (_hasValue) {
            target.getFeatures().add(this._eventMembers.defineEventValueMember(e));
            target.getFeatures().add(this._csharpStatemachineEvents.defineEventSignature(this._eventMembers.defineEventValueMember(e)));
          }
        }
      }
    };
    Iterables.<EventDefinition>filter(it.getFeatures(), EventDefinition.class).forEach(_function_1);
    final Consumer<Property> _function_2 = (Property p) -> {
      boolean _isStatechartType = this._statechart2TypeTransformation.isStatechartType(p.getType());
      if (_isStatechartType) {
        target.getFeatures().add(this.defineChildStm(p));
      }
      // Every property of the source gets an accessor on the target, whether or not it is
      // statechart-typed.
      target.getFeatures().add(this.defineDefinition(p));
    };
    Iterables.<Property>filter(it.getFeatures(), Property.class).forEach(_function_2);
    _switchResult = target;
    return _switchResult;
  }
  
  /**
   * Gives the origin used to match shadow events: the container's origin when the target is a
   * named interface, otherwise the target's own. A child type is traced to its property in
   * initChildStm, so a named interface nested in it resolves to that same property.
   */
  private Object originOfTarget(final ComplexType it) {
    Object _switchResult = null;
    boolean _isNamedIface = this._statechart2TypeTransformation.isNamedIface(it);
    if (_isNamedIface) {
      _switchResult = this._originTracing.origin(it.eContainer());
    } else {
      _switchResult = this._originTracing.origin(it);
    }
    return _switchResult;
  }
  
  /**
   * Looks up the cached child type without building one, and returns null when defineChildStm has
   * not run for this property.
   */
  public ComplexType childStm(final Property it) {
    return this.childStmCache.get(Collections.<Property>unmodifiableList(CollectionLiterals.<Property>newArrayList(it)));
  }
  
  /**
   * Builds the public accessor, traced to the property, whose code is chosen when it is emitted. A
   * property with a cached child type gets child wiring code: a submachine context and out-event
   * subscriptions. Otherwise, a property with meta features gets change-notification or
   * out-property event code, and any other property gets plain getter/setter text. A setter is
   * included only when the property is not const.
   */
  protected Property _defineDefinition(final Property prop) {
    // The escaped name is capitalised; for example, a field named count gets an accessor named
    // Count.
    Property _variable = this._typeBuilder._variable(StringExtensions.toFirstUpper(this._csharpStatemachineNaming.keywordEscapedName(prop)), this.getTypeOrAlias(prop));
    final Procedure1<Property> _function = (Property member) -> {
      this._originTracing.traceOrigin(member, prop);
      member.setConst(prop.isConst());
      this._typeBuilder._public(member);
      final Function0<CharSequence> _function_1 = () -> {
        CharSequence _switchResult = null;
        final ComplexType childStatechart = this.childStm(prop);
        boolean _tripleNotEquals = (childStatechart != null);
        if (_tripleNotEquals) {
          CharSequence _switchResult_1 = null;
          // Collects every event definition anywhere inside the child type, including those in its
          // nested interfaces.
          final List<EventDefinition> outEvents = IteratorExtensions.<EventDefinition>toList(Iterators.<EventDefinition>filter(this.childStm(prop).eAllContents(), EventDefinition.class));
          StringConcatenation _builder = new StringConcatenation();
          String subscriptions = _builder.toString();
          // For a child whose origin applies the submachine concept, the code starts with a
          // context call. For a child type named Sub it is sub.SetSubmachineContext(new
          // SubmachineCtx(this, () => { sub.EnableNextEvent(); })); and this is followed by a dot
          // and InterfaceContext.PARENT when the child requires the parent reference.
          boolean _appliesSubMachine = this._subMachine.appliesSubMachine(this._originTracing.origin(this.childStm(prop)));
          if (_appliesSubMachine) {
            StringConcatenation _builder_1 = new StringConcatenation();
            String _firstLower = StringExtensions.toFirstLower(this.childStm(prop).getName());
            _builder_1.append(_firstLower);
            _builder_1.append(".");
            String _firstUpper = StringExtensions.toFirstUpper("setSubmachineContext");
            _builder_1.append(_firstUpper);
            _builder_1.append("(new ");
            _builder_1.append("SubmachineCtx");
            _builder_1.append("(this");
            boolean _requiresParent = this.requiresParent(this.childStm(prop));
            if (_requiresParent) {
              _builder_1.append(".");
              _builder_1.append(InterfaceContext.PARENT);
            }
            _builder_1.append(",() => ");
            _builder_1.newLineIfNotEmpty();
            // These tab-and-space literals only indent the lambda body in the emitted text.
            _builder_1.append("\t\t\t\t\t            ");
            _builder_1.append("{");
            _builder_1.newLine();
            _builder_1.append("\t\t\t\t\t                ");
            String _firstLower_1 = StringExtensions.toFirstLower(this.childStm(prop).getName());
            _builder_1.append(_firstLower_1, "\t\t\t\t\t                ");
            _builder_1.append(".");
            String _firstUpper_1 = StringExtensions.toFirstUpper("enableNextEvent");
            _builder_1.append(_firstUpper_1, "\t\t\t\t\t                ");
            _builder_1.append("();");
            _builder_1.newLineIfNotEmpty();
            _builder_1.append("\t\t\t\t\t            ");
            _builder_1.append("}));");
            _builder_1.newLine();
            subscriptions = _builder_1.toString();
          }
          // With no events, the getter/setter receives just the submachine prefix, or an empty
          // string.
          boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(outEvents);
          boolean _not = (!_isNullOrEmpty);
          if (_not) {
            CharSequence _switchResult_2 = null;
            final String subscriptionsPrefix = subscriptions;
            StringConcatenation _builder_2 = new StringConcatenation();
            final List<EventDefinition> eventList = IteratorExtensions.<EventDefinition>toList(Iterators.<EventDefinition>filter(this.childStm(prop).eAllContents(), EventDefinition.class));
            // Each event adds one subscription: the child name, the interface name when the event
            // sits in a named interface, the member traced to the event, then += and the handler.
            // With child Sub, interface Iface, member Done and handler H, the result is
            // sub.Iface.Done += H;
            for(final EventDefinition e : eventList) {
              {
                String _firstLower_2 = StringExtensions.toFirstLower(this.childStm(prop).getName());
                _builder_2.append(_firstLower_2);
                _builder_2.append(".");
                boolean _isNamedIface = this._statechart2TypeTransformation.isNamedIface(e.eContainer());
                if (_isNamedIface) {
                  EObject _eContainer = e.eContainer();
                  String _name = ((NamedElement) _eContainer).getName();
                  _builder_2.append(_name);
                  _builder_2.append(".");
                }
                EObject _eContainer_1 = e.eContainer();
                // Handler operations are excluded, so the subscribed member is named rather than
                // its handler.
                final Function1<Declaration, Boolean> _function_2 = (Declaration it) -> {
                  return Boolean.valueOf(((this._originTracing.origin(it) == e) && (!this._csharpTypeBuilder.isHandler(it))));
                };
                String _name_1 = IterableExtensions.<Declaration>head(IterableExtensions.<Declaration>filter(((ComplexType) _eContainer_1).getFeatures(), _function_2)).getName();
                _builder_2.append(_name_1);
                _builder_2.append(" += ");
                String _eventHandler = this.eventHandler(e);
                _builder_2.append(_eventHandler);
                _builder_2.append(";");
              }
            }
            // The submachine context call, if any, comes before all subscriptions.
            subscriptions = (subscriptionsPrefix + _builder_2);
            boolean _set = false;
            boolean _isConst = prop.isConst();
            boolean _not_1 = (!_isConst);
            if (_not_1) {
              _set = true;
            } else {
              _set = false;
            }
            _switchResult_2 = this._csharpStatemachineNaming.getterSetter(member, true, _set, subscriptions);
            _switchResult_1 = _switchResult_2;
          } else {
            boolean _set_1 = false;
            boolean _isConst_1 = prop.isConst();
            boolean _not_2 = (!_isConst_1);
            if (_not_2) {
              _set_1 = true;
            } else {
              _set_1 = false;
            }
            _switchResult_1 = this._csharpStatemachineNaming.getterSetter(member, true, _set_1, subscriptions);
          }
          _switchResult = _switchResult_1;
        } else {
          CharSequence _switchResult_3 = null;
          // Properties without meta features take the plain branch at the end, which passes empty
          // extra code.
          boolean _isNullOrEmpty_1 = IterableExtensions.isNullOrEmpty(prop.getMetaFeatures());
          boolean _not_3 = (!_isNullOrEmpty_1);
          if (_not_3) {
            CharSequence _switchResult_4 = null;
            boolean _isOutProperty = this._outProperty.isOutProperty(prop);
            boolean _not_4 = (!_isOutProperty);
            // For a property that is not an out property, the extra code is the concatenated code
            // of each change-notification operation's implementation expression, in list order.
            if (_not_4) {
              CharSequence _switchResult_5 = null;
              StringConcatenation _builder_3 = new StringConcatenation();
              final Function1<Operation, Expression> _function_2 = (Operation it) -> {
                return it.getImplementation();
              };
              List<Expression> _map = ListExtensions.<Operation, Expression>map(this._propertyChangedNotification.changedNotifications(prop), _function_2);
              for(final Expression exp : _map) {
                CharSequence _code = this._csharpStatemachineExpressionCode.code(exp);
                _builder_3.append(_code);
              }
              String subscriptions_1 = _builder_3.toString();
              boolean _set_2 = false;
              boolean _isConst_2 = prop.isConst();
              boolean _not_5 = (!_isConst_2);
              if (_not_5) {
                _set_2 = true;
              } else {
                _set_2 = false;
              }
              _switchResult_5 = this._csharpStatemachineNaming.getterSetter(member, true, _set_2, subscriptions_1);
              _switchResult_4 = _switchResult_5;
            } else {
              CharSequence _switchResult_6 = null;
              StringConcatenation _builder_4 = new StringConcatenation();
              // For an out property, the extra code is a C# null-conditional event call, so the
              // event is raised only when handlers are attached; for example, E?.Invoke(this, new
              // Args { NewValue = value });
              String _name_2 = this._outPropertyEventHandler.propertyEventDefinition(prop).getName();
              _builder_4.append(_name_2);
              _builder_4.append("?.Invoke(this, new ");
              String _name_3 = this._outPropertyEventHandler._propertyChangedEventArgs().getName();
              _builder_4.append(_name_3);
              _builder_4.append(" { ");
              String _name_4 = this._outPropertyEventHandler._newValue().getName();
              _builder_4.append(_name_4);
              _builder_4.append(" = value });");
              String subscriptions_2 = _builder_4.toString();
              boolean _set_3 = false;
              boolean _isConst_3 = prop.isConst();
              boolean _not_6 = (!_isConst_3);
              if (_not_6) {
                _set_3 = true;
              } else {
                _set_3 = false;
              }
              _switchResult_6 = this._csharpStatemachineNaming.getterSetter(member, true, _set_3, subscriptions_2);
              _switchResult_4 = _switchResult_6;
            }
            _switchResult_3 = _switchResult_4;
          } else {
            boolean _set_4 = false;
            boolean _isConst_4 = prop.isConst();
            boolean _not_7 = (!_isConst_4);
            if (_not_7) {
              _set_4 = true;
            } else {
              _set_4 = false;
            }
            _switchResult_3 = this._csharpStatemachineNaming.getterSetter(member, true, _set_4, "");
          }
          _switchResult = _switchResult_3;
        }
        return _switchResult;
      };
      this._generatorAssignment.generateDefinitionWith(member, _function_1);
    };
    return ObjectExtensions.<Property>operator_doubleArrow(_variable, _function);
  }
  
  /**
   * Catch-all for declarations that are not properties: returns null, so defineDefinition yields
   * no accessor for them.
   */
  protected Property _defineDefinition(final Declaration it) {
    return null;
  }
  
  /**
   * Scans all operations under the event's container and takes the name of the first one that is
   * both traced to this exact event and a handler. That name is prefixed with
   * InterfaceContext.PARENT and a dot when requiresParent holds.
   */
  private String eventHandler(final TypedDeclaration e) {
    final Function1<Operation, Boolean> _function = (Operation it) -> {
      return Boolean.valueOf(((this._originTracing.origin(it) == e) && this._csharpTypeBuilder.isHandler(it)));
    };
    final String handler = IteratorExtensions.<Operation>head(IteratorExtensions.<Operation>filter(Iterators.<Operation>filter(e.eContainer().eAllContents(), Operation.class), _function)).getName();
    boolean _requiresParent = this.requiresParent(e);
    if (_requiresParent) {
      return ((InterfaceContext.PARENT + ".") + handler);
    }
    return handler;
  }
  
  /**
   * True only when both conditions hold: the declaration's container is a named interface, and the
   * state machine class for the declaration contains a named element whose name equals
   * InterfaceContext.PARENT.
   */
  protected boolean requiresParent(final Declaration e) {
    if ((this._statechart2TypeTransformation.isNamedIface(e.eContainer()) && 
      IteratorExtensions.<NamedElement>exists(Iterators.<NamedElement>filter(this._statemachineClass.stateMachineClass(e).eAllContents(), NamedElement.class), ((Function1<NamedElement, Boolean>) (NamedElement it) -> {
        String _name = it.getName();
        return Objects.equals(_name, InterfaceContext.PARENT);
      })))) {
      return true;
    }
    return false;
  }
  
  /**
   * Maps a child-type event back to a model event. It takes the origin of the child event's
   * origin, finds the first operation in the owning state machine class with that identical
   * origin, and returns that operation's origin cast to EventDefinition.
   */
  public EventDefinition getInternalChildEvent(final EventDefinition childEvent) {
    final Function1<Operation, Boolean> _function = (Operation it) -> {
      return Boolean.valueOf((this._originTracing.origin(it) == this._originTracing.origin(((EObject) this._originTracing.origin(childEvent)))));
    };
    Object _origin = this._originTracing.origin(IteratorExtensions.<Operation>head(IteratorExtensions.<Operation>filter(Iterators.<Operation>filter(this._statemachineClass.stateMachineClass(childEvent).eAllContents(), Operation.class), _function)));
    return ((EventDefinition) _origin);
  }
  
  protected Property _defineDeclaration(final Declaration it) {
    return null;
  }
  
  /**
   * Copies the conditional, then replaces the copy's condition with the result of getInitialValue
   * on the original condition. For example, a condition that references a variable whose initial
   * value is true gets true as its condition; any other condition resolves to null.
   */
  protected Expression _defineInitialValue(final ConditionalExpression it) {
    ConditionalExpression _copy = this._typeBuilder.<ConditionalExpression>copy(it);
    final Procedure1<ConditionalExpression> _function = (ConditionalExpression result) -> {
      result.setCondition(this.getInitialValue(it.getCondition()));
    };
    return ObjectExtensions.<ConditionalExpression>operator_doubleArrow(_copy, _function);
  }
  
  /**
   * Any other initial value is copied unchanged, so the model expression itself is not attached to
   * the new field.
   */
  protected Expression _defineInitialValue(final Expression it) {
    return this._typeBuilder.<Expression>copy(it);
  }
  
  /**
   * Objects that are neither variables nor argument expressions have no initial value here and
   * give null.
   */
  protected Expression _getInitialValue(final EObject it) {
    return null;
  }
  
  /**
   * Resolves the referenced feature and recurses, so a reference to a variable ends in that
   * variable's own initial value.
   */
  protected Expression _getInitialValue(final ArgumentExpression it) {
    return this.getInitialValue(this._expressionExtensions.featureOrReference(it));
  }
  
  /**
   * Returns the variable's initial value expression, or null when it has none.
   */
  protected Expression _getInitialValue(final VariableDefinition it) {
    Expression _switchResult = null;
    Expression _initialValue = it.getInitialValue();
    boolean _tripleNotEquals = (_initialValue != null);
    if (_tripleNotEquals) {
      _switchResult = it.getInitialValue();
    }
    return _switchResult;
  }
  
  /**
   * Picks the type for built members: the state machine class for a statechart type; the aliased
   * type for a type alias, unwrapped one level only; the statechart's state enum for an
   * enumeration traced to a statechart; otherwise the type from the property's type specifier.
   */
  protected Type getTypeOrAlias(final Property prop) {
    Type _switchResult = null;
    boolean _isStatechartType = this._statechart2TypeTransformation.isStatechartType(prop.getType());
    if (_isStatechartType) {
      return this._statemachineClass.stateMachineClass(prop.getType());
    }
    Type _switchResult_1 = null;
    Type _type = prop.getType();
    if ((_type instanceof TypeAlias)) {
      _switchResult_1 = ((TypeAlias) prop.getType()).getTypeSpecifier().getType();
    } else {
      Type _switchResult_2 = null;
      // Both tests are needed: only an enumeration whose origin is a Statechart is replaced by
      // that statechart's state enum.
      if (((prop.getType() instanceof EnumerationType) && (this._originTracing.origin(prop.getType()) instanceof Statechart))) {
        _switchResult_2 = this._stateEnum.stateEnum(((Statechart) this._originTracing.origin(prop.getType())));
      } else {
        _switchResult_2 = prop.getTypeSpecifier().getType();
      }
      _switchResult_1 = _switchResult_2;
    }
    _switchResult = _switchResult_1;
    return _switchResult;
  }
  
  /**
   * Sends a Property to the signature builder and any other non-null declaration to the overload
   * that returns null; null input throws IllegalArgumentException.
   */
  @XbaseGenerated
  public Property defineSignature(final Declaration prop) {
    if (prop instanceof Property) {
      return _defineSignature((Property)prop);
    } else if (prop != null) {
      return _defineSignature(prop);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(prop).toString());
    }
  }
  
  /**
   * Sends a Property to the field builder and any other non-null declaration to the overload that
   * returns null; null throws IllegalArgumentException.
   */
  @XbaseGenerated
  public Property defineDeclaration(final Declaration prop) {
    if (prop instanceof Property) {
      return _defineDeclaration((Property)prop);
    } else if (prop != null) {
      return _defineDeclaration(prop);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(prop).toString());
    }
  }
  
  /**
   * Sends a Property to the accessor builder and any other non-null declaration to the overload
   * that returns null; null throws IllegalArgumentException.
   */
  @XbaseGenerated
  public Property defineDefinition(final Declaration prop) {
    if (prop instanceof Property) {
      return _defineDefinition((Property)prop);
    } else if (prop != null) {
      return _defineDefinition(prop);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(prop).toString());
    }
  }
  
  /**
   * ConditionalExpression is checked first, so only it gets its condition rewritten; every other
   * non-null expression is copied, and null throws.
   */
  @XbaseGenerated
  public Expression defineInitialValue(final Expression it) {
    if (it instanceof ConditionalExpression) {
      return _defineInitialValue((ConditionalExpression)it);
    } else if (it != null) {
      return _defineInitialValue(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Checks VariableDefinition, then ArgumentExpression, then any other object, which gives null;
   * null input throws IllegalArgumentException.
   */
  @XbaseGenerated
  public Expression getInitialValue(final EObject it) {
    if (it instanceof VariableDefinition) {
      return _getInitialValue((VariableDefinition)it);
    } else if (it instanceof ArgumentExpression) {
      return _getInitialValue((ArgumentExpression)it);
    } else if (it != null) {
      return _getInitialValue(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
