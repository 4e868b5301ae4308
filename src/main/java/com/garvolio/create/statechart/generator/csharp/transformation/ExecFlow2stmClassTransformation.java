/*
 * Rewrites an execution flow in place so that it fits the C# state machine class built from it,
 * and returns that same flow. toTarget runs a fixed order of passes over the flow and the class.
 * Event value references are resolved to value members, and references are redirected to class
 * declarations matched by origin. The @nextEvent concept is bound to the queue's next-event
 * method, time event references become array accesses, operation calls get capitalized copies, and
 * generic binder and submachine context types give way to C# declarations. modifyTarget then
 * routes calls to interface operations through the member that holds the interface.
 */
package com.garvolio.create.statechart.generator.csharp.transformation;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.Transformation;
import com.garvolio.create.base.generator.core.concepts.TimerService;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNaming;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpStatemachineLibrary;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.transformation.ClearOutEventsTransformation;
import com.garvolio.create.base.generator.csharp.transformation.EventBufferTransformation;
import com.garvolio.create.base.generator.csharp.transformation.RaiseEventModification;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpNamedInterfaceClasses;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineEvents;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.codemodel.StatemachineEvents;
import com.syvilia.sct.generator.core.concepts.EventMembers;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.PropertyBinder;
import com.syvilia.sct.model.sexec.concepts.StateMachineBehaviorConcept;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.extensions.SexecBuilder;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * The source and target types are both ExecutionFlow because toTarget edits its input and hands it
 * back as the result. The injected fields are the helpers the passes call. Passes that call
 * EcoreUtil.replace first copy their matches into a list with toList, so no replacement happens
 * inside the live eAllContents walk.
 */
@SuppressWarnings("all")
public class ExecFlow2stmClassTransformation extends Transformation<ExecutionFlow, ExecutionFlow> {
  @Inject
  @Extension
  protected EventBufferTransformation _eventBufferTransformation;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected StatemachineEvents _statemachineEvents;
  
  @Inject
  @Extension
  protected RaiseEventModification _raiseEventModification;
  
  @Inject
  @Extension
  protected EventMembers _eventMembers;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected ExpressionExtensions _expressionExtensions;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected CsharpNaming _csharpNaming;
  
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  @Inject
  @Extension
  protected CsharpClass _csharpClass;
  
  @Inject
  @Extension
  protected Statechart2TypeTransformation _statechart2TypeTransformation;
  
  @Inject
  @Extension
  protected CsharpNamedInterfaceClasses _csharpNamedInterfaceClasses;
  
  @Inject
  @Extension
  protected StateMachineBehaviorConcept _stateMachineBehaviorConcept;
  
  @Inject
  @Extension
  protected EventQueueExtension _eventQueueExtension;
  
  @Inject
  @Extension
  protected SexecBuilder _sexecBuilder;
  
  @Inject
  @Extension
  protected ClearOutEventsTransformation _clearOutEventsTransformation;
  
  @Inject
  @Extension
  protected CsharpStatemachineEvents _csharpStatemachineEvents;
  
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  /**
   * Supplies getSubmachineContextInterface(), the type that transformSubmachineTypes looks for in
   * TypeSpecifiers.
   */
  @Inject
  @Extension
  protected SubMachine.SubmachineTypeLibrary _submachineTypeLibrary;
  
  @Inject
  @Extension
  protected CsharpStatemachineLibrary _csharpStatemachineLibrary;
  
  @Inject
  @Extension
  protected PropertyBinder _propertyBinder;
  
  /**
   * Provides the time events array variable that time event references are pointed at.
   */
  @Inject
  @Extension
  protected TimerService _timerService;
  
  /**
   * Creates the fresh TypeSpecifier objects used when binder and submachine context types are
   * swapped.
   */
  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;
  
  /**
   * Order matters: later passes work on nodes produced by earlier ones. Several passes run on both
   * the flow and stateMachineClass(source), so the class's own expressions get the same rewrites
   * as the flow.
   */
  @Override
  protected ExecutionFlow toTarget(final ExecutionFlow source) {
    ExecutionFlow result = null;
    // Runs before any redirection, so the passes below meet plain references and feature calls to
    // value members rather than EventValueReferenceExpression nodes.
    this.substituteEventValueReferenceExpressionsByEventValue(source);
    // A null-safe chain: when the flow has no submachine context member, or the member has no
    // type, the naming step is skipped.
    Property _submachineContextMember = this._subMachine.getSubmachineContextMember(source);
    Type _type = null;
    if (_submachineContextMember!=null) {
      _type=_submachineContextMember.getType();
    }
    if (_type != null) {
      this._csharpNaming.applyCsharpNamingConventions(_type);
    }
    // The class's references into the library sub-statemachine and submachine context interfaces
    // are redirected first. Then the flow's own references are redirected into the class. Each
    // redirection picks its target with getTarget.
    this.substituteMethodMember(this._statemachineClass.stateMachineClass(source), this._csharpStatemachineLibrary.csharpSubStatemachineInterface());
    this.substituteMethodMember(this._statemachineClass.stateMachineClass(source), this._csharpStatemachineLibrary.csharpSubmachineContextInterface());
    this.substituteMethodMember(source, this._statemachineClass.stateMachineClass(source));
    this.substituteStateMachineConcepts(source);
    this._raiseEventModification.substituteEventRaisingExpressionsByEventRaisers(source);
    // Raisers are replaced in both the flow and the class, because substituteMethodMember has
    // already copied expressions into the class.
    this._raiseEventModification.substituteEventRaisingExpressionsByEventRaisers(this._statemachineClass.stateMachineClass(source));
    // Runs after the raiser rewrite. It leaves operation references for modifyTarget and turns
    // references to other interface members into member accesses through a Part of the class.
    this.substituteEventRaisedExpression(source);
    this.transformTimeEventReferences(source);
    // Comes after substituteMethodMember, so operation feature calls already point at class
    // members wherever getTarget found one.
    this.setOperationCall(source, this._statemachineClass.stateMachineClass(source));
    // Submachine context types are swapped in both the flow and the class, binder types only in
    // the class.
    this.transformSubmachineTypes(source);
    this.transformBinderTypes(this._statemachineClass.stateMachineClass(source));
    this.transformSubmachineTypes(this._statemachineClass.stateMachineClass(source));
    this._clearOutEventsTransformation.transformClearOutEventOperation(source);
    this.transformedRootFrom(this._statemachineClass.stateMachineClass(source), source);
    this._csharpNaming.applyCsharpNamingConventions(this._statemachineClass.stateMachineClass(source));
    result = source;
    return result;
  }
  
  /**
   * Operation calls into C# interfaces, which substituteEventRaisedExpression skips, are rewritten
   * here.
   */
  @Override
  protected void modifyTarget(final ExecutionFlow target) {
    this.substituteOperationCalls(target);
  }
  
  /**
   * Turns each reference to a TimeEvent, in the flow and in the class, into an indexed access to
   * the time events array. Example: with time events [t0, t1, t2], a reference to t1 gets array
   * selector 1, is flagged as an array access and is pointed at timeEventsVariable(flow, 3).
   */
  protected void transformTimeEventReferences(final ExecutionFlow flow) {
    final ComplexType stateMachineClass = this._statemachineClass.stateMachineClass(flow);
    final Consumer<ComplexType> _function = (ComplexType container) -> {
      final Function1<ElementReferenceExpression, Boolean> _function_1 = (ElementReferenceExpression element) -> {
        EObject _reference = element.getReference();
        return Boolean.valueOf((_reference instanceof TimeEvent));
      };
      // time event references become indexed accesses into the time events array
      final Procedure1<ElementReferenceExpression> _function_2 = (ElementReferenceExpression element) -> {
        EList<Expression> _arraySelector = element.getArraySelector();
        // The index is read before the reference is replaced below. Swapping those steps would
        // make indexOf look up the array variable instead of the time event.
        PrimitiveValueExpression _integer = this._expressionBuilder._integer(this._sExecExtensions.getTimeEvents(flow).indexOf(element.getReference()));
        _arraySelector.add(_integer);
        element.setArrayAccess(true);
        element.setReference(this._timerService.timeEventsVariable(flow, this._sExecExtensions.getTimeEvents(flow).size()));
      };
      IteratorExtensions.<ElementReferenceExpression>forEach(IteratorExtensions.<ElementReferenceExpression>filter(Iterators.<ElementReferenceExpression>filter(container.eAllContents(), ElementReferenceExpression.class), _function_1), _function_2);
    };
    // The flow is processed before the class. Each walk edits nodes in place without replacing
    // them, so no snapshot is taken.
    Collections.<ComplexType>unmodifiableList(CollectionLiterals.<ComplexType>newArrayList(flow, stateMachineClass)).forEach(_function);
  }
  
  /**
   * Swaps every type reference in stmClass to the generic binder type for the nested C# binder
   * type. That C# type is the first direct ComplexType feature of stmClass whose origin is
   * binderType(). Only specifiers held by a TypedDeclaration or listed as a ComplexType's
   * supertype are swapped; all others are left as they are.
   */
  protected void transformBinderTypes(final ComplexType stmClass) {
    final Function1<ComplexType, Boolean> _function = (ComplexType it) -> {
      return Boolean.valueOf(Objects.equals(this._originTracing.origin(it), this._propertyBinder.binderType()));
    };
    // head returns null when no feature of stmClass traces to the binder type.
    final ComplexType csharpBinderType = IterableExtensions.<ComplexType>head(IterableExtensions.<ComplexType>filter(Iterables.<ComplexType>filter(stmClass.getFeatures(), ComplexType.class), _function));
    final Function1<TypeSpecifier, Boolean> _function_1 = (TypeSpecifier it) -> {
      Type _type = it.getType();
      ComplexType _binderType = this._propertyBinder.binderType();
      return Boolean.valueOf(Objects.equals(_type, _binderType));
    };
    final Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier it) -> {
      final EObject container = it.eContainer();
      // The replacement is a fresh specifier carrying only the type; nothing else from the old
      // specifier is copied over.
      if ((container instanceof TypedDeclaration)) {
        final Procedure1<TypeSpecifier> _function_3 = (TypeSpecifier it_1) -> {
          it_1.setType(csharpBinderType);
        };
        final TypeSpecifier typeSpecifier = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(this.tFactory.createTypeSpecifier(), _function_3);
        ((TypedDeclaration)container).setTypeSpecifier(typeSpecifier);
      } else {
        if ((container instanceof ComplexType)) {
          final EList<TypeSpecifier> superTypes = ((ComplexType)container).getSuperTypes();
          // Replacing at the same index keeps the order of the supertype list, which matters where
          // the first supertype is read, as in substituteEventRaisedExpression.
          final int index = ((ComplexType)container).getSuperTypes().indexOf(it);
          final Procedure1<TypeSpecifier> _function_4 = (TypeSpecifier it_1) -> {
            it_1.setType(csharpBinderType);
          };
          final TypeSpecifier superTypeSpecifier = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(this.tFactory.createTypeSpecifier(), _function_4);
          superTypes.set(index, superTypeSpecifier);
        }
      }
    };
    IteratorExtensions.<TypeSpecifier>forEach(IteratorExtensions.<TypeSpecifier>filter(Iterators.<TypeSpecifier>filter(stmClass.eAllContents(), TypeSpecifier.class), _function_1), _function_2);
  }
  
  /**
   * Same shape as transformBinderTypes, but the sought type is the submachine context interface.
   * The replacement is its C# declaration from asCsharpDeclaration, looked up anew for each
   * specifier. Despite the parameter name, any ComplexType works; toTarget passes both the flow
   * and the class.
   */
  protected void transformSubmachineTypes(final ComplexType flow) {
    final Function1<TypeSpecifier, Boolean> _function = (TypeSpecifier it) -> {
      Type _type = it.getType();
      ComplexType _submachineContextInterface = this._submachineTypeLibrary.getSubmachineContextInterface();
      return Boolean.valueOf(Objects.equals(_type, _submachineContextInterface));
    };
    final Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier it) -> {
      final EObject container = it.eContainer();
      if ((container instanceof TypedDeclaration)) {
        final Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier it_1) -> {
          it_1.setType(this._csharpStatemachineLibrary.asCsharpDeclaration(this._submachineTypeLibrary.getSubmachineContextInterface()));
        };
        final TypeSpecifier typeSpecifier = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(this.tFactory.createTypeSpecifier(), _function_2);
        ((TypedDeclaration)container).setTypeSpecifier(typeSpecifier);
      } else {
        if ((container instanceof ComplexType)) {
          final EList<TypeSpecifier> superTypes = ((ComplexType)container).getSuperTypes();
          final int index = ((ComplexType)container).getSuperTypes().indexOf(it);
          final Procedure1<TypeSpecifier> _function_3 = (TypeSpecifier it_1) -> {
            it_1.setType(this._csharpStatemachineLibrary.asCsharpDeclaration(this._submachineTypeLibrary.getSubmachineContextInterface()));
          };
          final TypeSpecifier superTypeSpecifier = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(this.tFactory.createTypeSpecifier(), _function_3);
          superTypes.set(index, superTypeSpecifier);
        }
      }
    };
    IteratorExtensions.<TypeSpecifier>forEach(IteratorExtensions.<TypeSpecifier>filter(Iterators.<TypeSpecifier>filter(flow.eAllContents(), TypeSpecifier.class), _function), _function_1);
  }
  
  /**
   * Removes every EventValueReferenceExpression from the flow. The expression that takes its place
   * names the value member chosen by eventValueReference.
   */
  protected void substituteEventValueReferenceExpressionsByEventValue(final ExecutionFlow flow) {
    final Consumer<EventValueReferenceExpression> _function = (EventValueReferenceExpression it) -> {
      Expression _value = it.getValue();
      // A feature call such as iface.e keeps its owner: its feature is set to the value member and
      // it takes the wrapper's place. Any other value is dropped, and a new plain reference to the
      // value member is put in its place.
      if ((_value instanceof FeatureCall)) {
        Expression _value_1 = it.getValue();
        ((FeatureCall) _value_1).setFeature(this.eventValueReference(flow, it));
        EcoreUtil.replace(it, it.getValue());
      } else {
        EcoreUtil.replace(it, this._sexecBuilder._ref(this.eventValueReference(flow, it)));
      }
    };
    IteratorExtensions.<EventValueReferenceExpression>toList(Iterators.<EventValueReferenceExpression>filter(flow.eAllContents(), EventValueReferenceExpression.class)).forEach(_function);
  }
  
  protected void substituteEventRaisedExpression(final ExecutionFlow flow) {
    // References to operations are left out here; operation calls into interfaces are rewritten
    // later in substituteOperationCalls.
    final Function1<ElementReferenceExpression, Boolean> _function = (ElementReferenceExpression it) -> {
      EObject _reference = it.getReference();
      return Boolean.valueOf((!(_reference instanceof Operation)));
    };
    final Consumer<ElementReferenceExpression> _function_1 = (ElementReferenceExpression eleRef) -> {
      EObject _eContainer = null;
      EObject _reference = eleRef.getReference();
      if (_reference!=null) {
        _eContainer=_reference.eContainer();
      }
      final EObject parent = _eContainer;
      if (((parent != null) && this._csharpClass.isCsharpInterface(parent))) {
        final Function1<ComplexType, Boolean> _function_2 = (ComplexType it) -> {
          TypeSpecifier _head = IterableExtensions.<TypeSpecifier>head(it.getSuperTypes());
          Type _type = null;
          if (_head!=null) {
            _type=_head.getType();
          }
          EObject _eContainer_1 = eleRef.getReference().eContainer();
          return Boolean.valueOf(Objects.equals(_type, _eContainer_1));
        };
        ComplexType _head = IterableExtensions.<ComplexType>head(IterableExtensions.<ComplexType>filter(Iterables.<ComplexType>filter(this._statemachineClass.stateMachineClass(eleRef.getReference()).getFeatures(), ComplexType.class), _function_2));
        Part _head_1 = IterableExtensions.<Part>head(Iterables.<Part>filter(_head.getFeatures(), Part.class));
        Expression _dot = this._expressionBuilder._dot(this._sexecBuilder._ref(_head_1), eleRef.getReference());
        EcoreUtil.replace(eleRef, _dot);
      }
    };
    IteratorExtensions.<ElementReferenceExpression>toList(IteratorExtensions.<ElementReferenceExpression>filter(Iterators.<ElementReferenceExpression>filter(flow.eAllContents(), ElementReferenceExpression.class), _function)).forEach(_function_1);
  }
  
  /**
   * The event is the value's feature or reference, cast to TypedDeclaration, and
   * eventValueMemberType yields its value Property. When that member sits in a named interface, or
   * its container is a child statechart, the C# event signature for it is returned instead;
   * otherwise the member itself is returned. isChildStatechart is only asked when isInNamedIface
   * is false.
   */
  protected Property eventValueReference(final ExecutionFlow flow, final EventValueReferenceExpression evr) {
    Property _xblockexpression = null;
    {
      // The cast throws ClassCastException if the value does not name a TypedDeclaration.
      EObject _featureOrReference = this._expressionExtensions.featureOrReference(evr.getValue());
      final Property evValMember = this._eventMembers.eventValueMemberType(((TypedDeclaration) _featureOrReference));
      Property _xifexpression = null;
      boolean _or = false;
      boolean _isInNamedIface = this._statechart2TypeTransformation.isInNamedIface(evValMember);
      if (_isInNamedIface) {
        _or = true;
      } else {
        boolean _isChildStatechart = this._statechart2TypeTransformation.isChildStatechart(evValMember.eContainer());
        _or = _isChildStatechart;
      }
      if (_or) {
        _xifexpression = this._csharpStatemachineEvents.eventSignature(evValMember);
      } else {
        _xifexpression = evValMember;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  public void substituteStateMachineConcepts(final ExecutionFlow flow) {
    final Function1<ElementReferenceExpression, Boolean> _function = (ElementReferenceExpression it) -> {
      return Boolean.valueOf(((it.getReference() instanceof NamedElement) && this._stateMachineBehaviorConcept.isStateMachineConcept(((NamedElement) it.getReference()))));
    };
    final Procedure1<ElementReferenceExpression> _function_1 = (ElementReferenceExpression it) -> {
      EObject _reference = it.getReference();
      String _name = ((NamedElement) _reference).getName();
      final boolean isNextEvent = Objects.equals(_name, "@nextEvent");
      if (isNextEvent) {
        it.setReference(this._eventQueueExtension.nextEventMethod(flow));
      }
    };
    IteratorExtensions.<ElementReferenceExpression>forEach(IteratorExtensions.<ElementReferenceExpression>filter(Iterators.<ElementReferenceExpression>filter(flow.eAllContents(), ElementReferenceExpression.class), _function), _function_1);
  }
  
  /**
   * Builds a map from source declarations to the target declarations traced back to them. It then
   * runs retargetDeclarationReferences over every node of the source scopes, and after that over
   * every node of the target scopes.
   */
  protected void transformReferences() {
    final Function1<EObject, Set<NamedElement>> _function = (EObject scope) -> {
      final Function1<NamedElement, Boolean> _function_1 = (NamedElement it) -> {
        return Boolean.valueOf((this._originTracing.origin(it) != null));
      };
      return IteratorExtensions.<NamedElement>toSet(IteratorExtensions.<NamedElement>filter(Iterators.<NamedElement>filter(scope.eAllContents(), NamedElement.class), _function_1));
    };
    // A target declaration is collected only if it has an origin at all.
    final Set<NamedElement> transformedTargetDeclarations = IterableExtensions.<NamedElement>toSet(Iterables.<NamedElement>concat(IterableExtensions.<EObject, Set<NamedElement>>map(this.targetScopes, _function)));
    final Function1<EObject, Set<NamedElement>> _function_1 = (EObject scope) -> {
      return IteratorExtensions.<NamedElement>toSet(Iterators.<NamedElement>filter(scope.eAllContents(), NamedElement.class));
    };
    final Set<NamedElement> allSourceDeclarations = IterableExtensions.<NamedElement>toSet(Iterables.<NamedElement>concat(IterableExtensions.<EObject, Set<NamedElement>>map(this.sourceScopes, _function_1)));
    final HashMap<NamedElement, NamedElement> sourceToTargetMap = new HashMap<NamedElement, NamedElement>();
    // An origin gets an entry only if it is a NamedElement found in a source scope. When two
    // target declarations share an origin, the one put last wins.
    final Consumer<NamedElement> _function_2 = (NamedElement it) -> {
      Object _origin = this._originTracing.origin(it);
      if ((_origin instanceof NamedElement)) {
        final boolean _contains = allSourceDeclarations.contains(_origin);
        if (_contains) {
          sourceToTargetMap.put(((NamedElement) _origin), it);
        }
      }
    };
    transformedTargetDeclarations.forEach(_function_2);
    final Consumer<EObject> _function_3 = (EObject scope) -> {
      final Procedure1<EObject> _function_4 = (EObject it) -> {
        this.retargetDeclarationReferences(it, sourceToTargetMap);
      };
      IteratorExtensions.<EObject>forEach(scope.eAllContents(), _function_4);
    };
    this.sourceScopes.forEach(_function_3);
    final Consumer<EObject> _function_4 = (EObject scope) -> {
      final Procedure1<EObject> _function_5 = (EObject it) -> {
        this.retargetDeclarationReferences(it, sourceToTargetMap);
      };
      IteratorExtensions.<EObject>forEach(scope.eAllContents(), _function_5);
    };
    this.targetScopes.forEach(_function_4);
  }
  
  /**
   * Rewrites each call or reference to an Operation declared in a C# interface so that it goes
   * through the member holding that interface. The member is the first TypedDeclaration among the
   * features of scopeClass for the operation's scope whose type is the operation's interface.
   * Example: owner.op(a) becomes owner.m.op(a), and a bare op(a) becomes m.op(a), where m is that
   * member.
   */
  public void substituteOperationCalls(final ExecutionFlow flow) {
    final Function1<ArgumentExpression, Boolean> _function = (ArgumentExpression it) -> {
      return Boolean.valueOf(((this._expressionExtensions.featureOrReference(it) instanceof Operation) && this._csharpClass.isCsharpInterface(this._expressionExtensions.featureOrReference(it).eContainer())));
    };
    final Consumer<ArgumentExpression> _function_1 = (ArgumentExpression it) -> {
      if ((it instanceof FeatureCall)) {
        final Function1<TypedDeclaration, Boolean> _function_2 = (TypedDeclaration e) -> {
          Type _type = e.getType();
          EObject _eContainer = this._expressionExtensions.featureOrReference(it).eContainer();
          return Boolean.valueOf(Objects.equals(_type, _eContainer));
        };
        Iterable<TypedDeclaration> _filter = Iterables.<TypedDeclaration>filter(this._csharpNamedInterfaceClasses.scopeClass(this._sExecExtensions.scope(this._expressionExtensions.featureOrReference(it))).getFeatures(), TypedDeclaration.class);
        TypedDeclaration _head = IterableExtensions.<TypedDeclaration>head(IterableExtensions.<TypedDeclaration>filter(_filter, _function_2));
        // The owner is rebuilt as a plain reference to its own feature or reference, so an owner
        // chain such as x.y shrinks to y.
        FeatureCall _dot = this._expressionBuilder._dot(this._expressionBuilder._dot(this._sexecBuilder._ref(this._expressionExtensions.featureOrReference(((FeatureCall)it).getOwner())), _head), this._expressionExtensions.featureOrReference(it));
        final Procedure1<FeatureCall> _function_3 = (FeatureCall it_1) -> {
          // The old call's arguments are added to the new outermost call, the one that names the
          // operation.
          Iterables.<Argument>addAll(it_1.getArguments(), ((FeatureCall)it).getArguments());
        };
        final FeatureCall ifaceOcbCall = ObjectExtensions.<FeatureCall>operator_doubleArrow(_dot, _function_3);
        EcoreUtil.replace(it, ifaceOcbCall);
      } else {
        final Function1<TypedDeclaration, Boolean> _function_4 = (TypedDeclaration e) -> {
          Type _type = e.getType();
          EObject _eContainer = this._expressionExtensions.featureOrReference(it).eContainer();
          return Boolean.valueOf(Objects.equals(_type, _eContainer));
        };
        Iterable<TypedDeclaration> _filter_1 = Iterables.<TypedDeclaration>filter(this._csharpNamedInterfaceClasses.scopeClass(this._sExecExtensions.scope(this._expressionExtensions.featureOrReference(it))).getFeatures(), TypedDeclaration.class);
        TypedDeclaration _head_1 = IterableExtensions.<TypedDeclaration>head(IterableExtensions.<TypedDeclaration>filter(_filter_1, _function_4));
        final FeatureCall dotCall = this._expressionBuilder._dot(this._sexecBuilder._ref(_head_1), this._expressionExtensions.featureOrReference(it));
        final Procedure1<FeatureCall> _function_5 = (FeatureCall it_1) -> {
          Iterables.<Argument>addAll(it_1.getArguments(), it.getArguments());
        };
        final FeatureCall ifaceOcbCall = ObjectExtensions.<FeatureCall>operator_doubleArrow(dotCall, _function_5);
        EcoreUtil.replace(it, ifaceOcbCall);
      }
    };
    IteratorExtensions.<ArgumentExpression>toList(IteratorExtensions.<ArgumentExpression>filter(Iterators.<ArgumentExpression>filter(flow.eAllContents(), ArgumentExpression.class), _function)).forEach(_function_1);
  }
  
  /**
   * Redirects a reference to the declaration mapped for its current target. A reference outside
   * any Property is always tried; one inside a Property only when the property's initial value is
   * a PrimitiveValueExpression. Returns null when the property check skips the reference,
   * otherwise the result of ifPresent.
   */
  protected NamedElement _retargetDeclarationReferences(final ElementReferenceExpression it, final Map<NamedElement, NamedElement> map) {
    NamedElement _xblockexpression = null;
    {
      final Property prop = EcoreUtil2.<Property>getContainerOfType(it, Property.class);
      NamedElement _xifexpression = null;
      // references inside property initializers are only retargeted for primitive initial values
      if (((prop == null) || (prop.getInitialValue() instanceof PrimitiveValueExpression))) {
        EObject _reference = it.getReference();
        final Procedure1<NamedElement> _function = (NamedElement it_1) -> {
          it.setReference(it_1);
        };
        _xifexpression = this.<NamedElement>ifPresent(this.target(map, ((NamedElement) _reference)), _function);
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * For each feature call to an Operation in method, builds an operation-call copy with a
   * capitalized name. Where getTarget finds a declaration of smClass traced to the called
   * operation, it builds a further copy pointed at that declaration.
   */
  protected void setOperationCall(final Declaration method, final ComplexType smClass) {
    final Function1<FeatureCall, Boolean> _function = (FeatureCall it) -> {
      EObject _feature = it.getFeature();
      return Boolean.valueOf((_feature instanceof Operation));
    };
    final Consumer<FeatureCall> _function_1 = (FeatureCall source) -> {
      // getTarget receives the original call, before any replacement, and walks smClass from the
      // start on every call.
      final Declaration target = this.getTarget(Iterators.<Declaration>filter(smClass.eAllContents(), Declaration.class), source);
      final ArgumentExpression newSource = this.makeOperationCall(source);
      // The capitalized copy goes into the tree only when the target differs from the current
      // feature. That includes the case where no target was found, since a matched feature is
      // never null.
      boolean _notEquals = (target != source.getFeature());
      if (_notEquals) {
        EcoreUtil.replace(source, newSource);
      }
      if ((target != null)) {
        EcoreUtil.replace(newSource, this.replaceSource(newSource, target));
      }
    };
    IteratorExtensions.<FeatureCall>toList(IteratorExtensions.<FeatureCall>filter(Iterators.<FeatureCall>filter(method.eAllContents(), FeatureCall.class), _function)).forEach(_function_1);
  }
  
  /**
   * Redirects references in method to declarations of smClass matched by getTarget, in three
   * passes: expressions that are argument values, then every ElementReferenceExpression, then
   * every FeatureCall. Each later pass walks the tree again, so it sees the copies the earlier
   * passes put in. Nodes without a target stay as they are.
   */
  protected void substituteMethodMember(final Declaration method, final ComplexType smClass) {
    final Function1<Argument, Expression> _function = (Argument it) -> {
      return it.getValue();
    };
    final Consumer<ArgumentExpression> _function_1 = (ArgumentExpression source) -> {
      final Declaration target = this.getTarget(Iterators.<Declaration>filter(smClass.eAllContents(), Declaration.class), source);
      if ((target != null)) {
        EcoreUtil.replace(source, this.replaceSource(source, target));
      }
    };
    // Argument values are taken from each Argument and kept only when they are
    // ArgumentExpressions.
    IteratorExtensions.<ArgumentExpression>toList(Iterators.<ArgumentExpression>filter(IteratorExtensions.<Argument, Expression>map(Iterators.<Argument>filter(method.eAllContents(), Argument.class), _function), ArgumentExpression.class)).forEach(_function_1);
    final Consumer<ElementReferenceExpression> _function_2 = (ElementReferenceExpression source) -> {
      final Declaration target = this.getTarget(Iterators.<Declaration>filter(smClass.eAllContents(), Declaration.class), source);
      if ((target != null)) {
        EcoreUtil.replace(source, this.replaceSource(source, target));
      }
    };
    IteratorExtensions.<ElementReferenceExpression>toList(Iterators.<ElementReferenceExpression>filter(method.eAllContents(), ElementReferenceExpression.class)).forEach(_function_2);
    final Consumer<FeatureCall> _function_3 = (FeatureCall source) -> {
      final Declaration target = this.getTarget(Iterators.<Declaration>filter(smClass.eAllContents(), Declaration.class), source);
      if ((target != null)) {
        EcoreUtil.replace(source, this.replaceSource(source, target));
      }
    };
    IteratorExtensions.<FeatureCall>toList(Iterators.<FeatureCall>filter(method.eAllContents(), FeatureCall.class)).forEach(_function_3);
  }
  
  /**
   * Chooses the overload by runtime type, testing ElementReferenceExpression, FeatureCall,
   * DeclarationExpression and TypeSpecifier before the EObject fallback. A null node throws
   * IllegalArgumentException.
   */
  @XbaseGenerated
  public NamedElement retargetDeclarationReferences(final EObject it, final Map<NamedElement, NamedElement> map) {
    if (it instanceof ElementReferenceExpression) {
      return _retargetDeclarationReferences((ElementReferenceExpression)it, map);
    } else if (it instanceof FeatureCall) {
      return _retargetDeclarationReferences((FeatureCall)it, map);
    } else if (it instanceof DeclarationExpression) {
      return _retargetDeclarationReferences((DeclarationExpression)it, map);
    } else if (it instanceof TypeSpecifier) {
      return _retargetDeclarationReferences((TypeSpecifier)it, map);
    } else if (it != null) {
      return _retargetDeclarationReferences(it, map);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, map).toString());
    }
  }
  
  /**
   * Any expression other than a FeatureCall is returned as the same object, not a copy.
   */
  protected ArgumentExpression _makeOperationCall(final ArgumentExpression it) {
    return it;
  }
  
  /**
   * Returns a copy of the call, flagged as an operation call, whose feature is a copy of the
   * operation with its first letter upper-cased: doWork becomes DoWork. The original call and
   * operation keep their names.
   */
  protected ArgumentExpression _makeOperationCall(final FeatureCall it) {
    FeatureCall _copy = this.<FeatureCall>copy(it);
    final Procedure1<FeatureCall> _function = (FeatureCall it_1) -> {
      it_1.setOperationCall(true);
      EObject _feature = it.getFeature();
      NamedElement _copy_1 = this.<NamedElement>copy(((NamedElement) _feature));
      final Procedure1<NamedElement> _function_1 = (NamedElement it_2) -> {
        it_2.setName(StringExtensions.toFirstUpper(it_2.getName()));
      };
      NamedElement _doubleArrow = ObjectExtensions.<NamedElement>operator_doubleArrow(_copy_1, _function_1);
      it_1.setFeature(_doubleArrow);
    };
    return ObjectExtensions.<FeatureCall>operator_doubleArrow(_copy, _function);
  }
  
  /**
   * Returns the first declaration whose origin is the source's feature or reference. An Operation
   * whose origin equals that reference's origin also matches. A C# event is never the target: an
   * observable property's Changed event is traced to the property, and the flow means the value.
   * Returns null when nothing matches or the source has no feature or reference. The iterator is
   * consumed only up to the first match.
   */
  protected Declaration getTarget(final Iterator<Declaration> content, final ArgumentExpression source) {
    final Function1<Declaration, Boolean> _function = (Declaration it) -> {
      boolean _xblockexpression = false;
      {
        if ((it instanceof ComplexType)) {
          this.getTarget(Iterators.<Declaration>filter(((ComplexType)it).eAllContents(), Declaration.class), source);
        }
        _xblockexpression = ((this._originTracing.origin(it) != null) && (!this._csharpTypeBuilder.isEvent(it)) && ((this._expressionExtensions.featureOrReference(source) != null) && ((this._originTracing.origin(it) == this._expressionExtensions.featureOrReference(source)) || ((it instanceof Operation) && (this._originTracing.origin(it) == this._originTracing.origin(this._expressionExtensions.featureOrReference(source)))))));
      }
      return Boolean.valueOf(_xblockexpression);
    };
    // When several declarations match, the earliest in eAllContents order wins, and a container
    // comes before its contents.
    return IteratorExtensions.<Declaration>head(IteratorExtensions.<Declaration>filter(content, _function));
  }
  
  /**
   * Returns a redirected copy and leaves the original untouched; callers put the copy in place
   * with EcoreUtil.replace. If refer is a ComplexType, the copy points at the first feature of
   * that type whose origin is the original reference, or at null when there is none; otherwise it
   * points at refer.
   */
  protected ArgumentExpression _replaceSource(final ElementReferenceExpression it, final Declaration refer) {
    ElementReferenceExpression _copy = this.<ElementReferenceExpression>copy(it);
    final Procedure1<ElementReferenceExpression> _function = (ElementReferenceExpression it_1) -> {
      if ((refer instanceof ComplexType)) {
        final Function1<Declaration, Boolean> _function_1 = (Declaration e) -> {
          Object _origin = this._originTracing.origin(e);
          EObject _reference = it.getReference();
          return Boolean.valueOf((_origin == _reference));
        };
        it_1.setReference(IterableExtensions.<Declaration>head(IterableExtensions.<Declaration>filter(((ComplexType)refer).getFeatures(), _function_1)));
      } else {
        it_1.setReference(refer);
      }
    };
    return ObjectExtensions.<ElementReferenceExpression>operator_doubleArrow(_copy, _function);
  }
  
  /**
   * Returns a copy whose feature is refer. When the owner is itself a feature call, the owner
   * chain is rebuilt with swapOwners; an owner that is a plain reference stays as copied.
   */
  protected ArgumentExpression _replaceSource(final FeatureCall it, final Declaration refer) {
    FeatureCall _copy = this.<FeatureCall>copy(it);
    final Procedure1<FeatureCall> _function = (FeatureCall it_1) -> {
      if ((it_1.getOwner() instanceof FeatureCall)) {
        it_1.setOwner(this.swapOwners(((FeatureCall) it_1.getOwner()), refer));
      }
      it_1.setFeature(refer);
    };
    return ObjectExtensions.<FeatureCall>operator_doubleArrow(_copy, _function);
  }
  
  /**
   * Rebuilds an owner chain such as a.b.c against the transformed class hierarchy. Each step moves
   * up two containers from refer: the declaration's type, then the type that holds it. The feature
   * is re-resolved there by origin. A member of a top-level type (e.g. a library interface) has no
   * such type, so the owner chain is kept.
   */
  public FeatureCall swapOwners(final FeatureCall it, final Declaration refer) {
    // Without a grandparent ComplexType there is no type in which to re-resolve the feature, so
    // the call is returned without copying.
    if (!(refer.eContainer() != null && refer.eContainer().eContainer() instanceof ComplexType)) {
      return it;
    }
    FeatureCall _copy = this.<FeatureCall>copy(it);
    final Procedure1<FeatureCall> _function = (FeatureCall it_1) -> {
      if ((it_1.getOwner() instanceof FeatureCall)) {
        // The guard above ensures this grandparent is a ComplexType, so the cast below holds.
        final EObject owner = refer.eContainer().eContainer();
        final Function1<Declaration, Boolean> _function_1 = (Declaration f) -> {
          Object _origin = this._originTracing.origin(f);
          EObject _feature = it_1.getFeature();
          return Boolean.valueOf((_origin == _feature));
        };
        it_1.setFeature(IterableExtensions.<Declaration>head(IterableExtensions.<Declaration>filter(((ComplexType) owner).getFeatures(), _function_1)));
        Expression _owner_1 = it_1.getOwner();
        EObject _eContainer_2 = refer.eContainer();
        // The next owner up is resolved one level higher, with refer's container taking the place
        // of refer.
        it_1.setOwner(this.swapOwners(((FeatureCall) _owner_1), ((Declaration) _eContainer_2)));
      } else {
        // Innermost step. Take a.b.c with refer c', whose container is T, and T's container is U.
        // The owner a.b gets b replaced by the first feature of U whose origin is b, giving
        // a.b'.c'. Owners of any other kind leave the copy unchanged.
        if ((it_1.getOwner() instanceof ElementReferenceExpression)) {
          final EObject newOwner = refer.eContainer().eContainer();
          final Function1<Declaration, Boolean> _function_2 = (Declaration f) -> {
            Object _origin = this._originTracing.origin(f);
            EObject _feature = it_1.getFeature();
            return Boolean.valueOf((_origin == _feature));
          };
          it_1.setFeature(IterableExtensions.<Declaration>head(IterableExtensions.<Declaration>filter(((ComplexType) newOwner).getFeatures(), _function_2)));
        }
      }
    };
    return ObjectExtensions.<FeatureCall>operator_doubleArrow(_copy, _function);
  }
  
  /**
   * Same dispatch by runtime type: a FeatureCall is copied and capitalized, any other expression
   * is returned as is, and null throws.
   */
  @XbaseGenerated
  protected ArgumentExpression makeOperationCall(final ArgumentExpression it) {
    if (it instanceof FeatureCall) {
      return _makeOperationCall((FeatureCall)it);
    } else if (it != null) {
      return _makeOperationCall(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Only ElementReferenceExpression and FeatureCall are handled. Any other expression kind, and
   * null, throws IllegalArgumentException.
   */
  @XbaseGenerated
  protected ArgumentExpression replaceSource(final ArgumentExpression it, final Declaration refer) {
    if (it instanceof ElementReferenceExpression) {
      return _replaceSource((ElementReferenceExpression)it, refer);
    } else if (it instanceof FeatureCall) {
      return _replaceSource((FeatureCall)it, refer);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, refer).toString());
    }
  }
}
