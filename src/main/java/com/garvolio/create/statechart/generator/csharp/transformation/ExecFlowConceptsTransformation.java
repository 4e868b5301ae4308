/*
 * Rewrites an execution flow in place and adds C# members to a state machine class, so that the
 * flow's concepts map onto C# constructs. One entry method runs a fixed sequence of passes over
 * the flow's containment tree. Function apply calls become Invoke calls, sub machine context and
 * property binder types are copied into nested C# classes whose function-typed members become
 * Action, out property observables are typed as object, and observer properties become event
 * subscriptions in the on-init hook. Several passes prepend to the same on-init block, so later
 * passes land earlier in it. The run cycle, the micro step and references to operations named
 * react are then transformed or retargeted to operations added to the class.
 */
package com.garvolio.create.statechart.generator.csharp.transformation;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.concepts.EventRaiser;
import com.garvolio.create.base.model.bindings.OutProperty;
import com.garvolio.create.base.model.bindings.PropertyChangedNotification;
import com.garvolio.create.base.model.bindings.ReactiveModel;
import com.garvolio.create.base.model.core.EventModel;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineNaming;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.concepts.MicroStep;
import com.syvilia.sct.model.sexec.concepts.OnInitHook;
import com.syvilia.sct.model.sexec.concepts.OnUpdateStateHook;
import com.syvilia.sct.model.sexec.concepts.PropertyBinder;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.concepts.SubMachine;

import java.util.HashSet;
import java.util.Iterator;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Transforms the concepts defined by an execution flow (function calls, sub machine contexts,
 * out properties, property binders, run cycle and micro step methods) into C# code model elements.
 */
@SuppressWarnings("all")
public class ExecFlowConceptsTransformation {
  /**
   * Supplies the sub machine context type and the run sub machine cycle operation; the context
   * type is looked up again at each use rather than kept in a local.
   */
  @Inject
  @Extension
  protected SubMachine _subMachine;
  
  @Inject
  @Extension
  protected RunCycleMethod _runCycleMethod;
  
  /**
   * Transforms the run cycle and the run sub machine cycle operations against the state machine
   * class.
   */
  @Inject
  @Extension
  protected ConceptSequenceTransformation _conceptSequenceTransformation;
  
  /**
   * Wraps a copied complex type into the C# class that is then nested in the state machine class.
   */
  @Inject
  @Extension
  protected CsharpClass _csharpClass;
  
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  /**
   * Links each synthesized element to the element it was derived from; the observer pass also
   * reads these links back to find a sub machine variable and its changed property.
   */
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  /**
   * Provides the C# Action and object types and the required flag put on parts, copied features
   * and observer properties.
   */
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  /**
   * Binds each copied property or operation to the code pattern that generates its definition.
   */
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected IVariableCode _iVariableCode;
  
  @Inject
  @Extension
  protected IMethodCode _iMethodCode;
  
  /**
   * Decides whether the binder passes run at all and supplies the binder type that gets copied.
   */
  @Inject
  @Extension
  protected PropertyBinder _propertyBinder;
  
  /**
   * Gives the init operation whose implementation is cast to a block and receives the prepended
   * assignments and subscriptions.
   */
  @Inject
  @Extension
  protected OnInitHook _onInitHook;
  
  @Inject
  @Extension
  protected ReactiveModel _reactiveModel;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected ExpressionExtensions _expressionExtensions;
  
  @Inject
  @Extension
  protected OutProperty _outProperty;
  
  @Inject
  @Extension
  protected PropertyChangedNotification _propertyChangedNotification;
  
  /**
   * Maps a declaration with a non-complex type to the Part for its property changed event, used as
   * the event in each subscription.
   */
  @Inject
  @Extension
  protected OutPropertyEventHandler _outPropertyEventHandler;
  
  @Inject
  @Extension
  protected MicroStep _microStep;
  
  /**
   * Supplies the identifiers of the operations that replace references in the micro step and
   * references to react.
   */
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected OnUpdateStateHook _onUpdateStateHook;
  
  /**
   * Provides the store-event concept used to spot lambdas that store an event.
   */
  @Inject
  @Extension
  protected EventModel _eventModel;
  
  /**
   * Defines the event raiser declaration that becomes the body of a store-event lambda.
   */
  @Inject
  @Extension
  protected EventRaiser _eventRaiser;
  
  /**
   * Not injected; uses the EMF singleton factory to create the type specifiers that retype
   * declarations to Action or object.
   */
  @Extension
  protected TypesFactory _typesFactory = TypesFactory.eINSTANCE;
  
  /**
   * Applies every pass to flow and stmClass in a fixed order; stmClass receives nested classes and
   * operations while flow is edited in place. The on-init hook's implementation must be a
   * BlockExpression, because it is cast without a check wherever a context part, observer, binder
   * part or cleanup is handled.
   */
  public void transformExecDefinedConcepts(final ExecutionFlow flow, final ComplexType stmClass) {
    // calls of 'apply' on function values become 'Invoke' calls
    Iterator<ArgumentExpression> _filter = Iterators.<ArgumentExpression>filter(flow.eAllContents(), ArgumentExpression.class);
    // Only FeatureCall instances are replaced; an ArgumentExpression that resolves to apply in
    // another form is left as it is. The new call keeps the old owner expression and targets an
    // operation named Invoke.
    final Procedure1<ArgumentExpression> _function = (ArgumentExpression argExp) -> {
      EObject _featureOrReference = this._expressionExtensions.featureOrReference(argExp);
      Operation _function_apply = this._typeBuilder._function_apply();
      // Identity comparison: the target must be the very apply operation object the type builder
      // returns, not merely one with the same name.
      boolean _same = _featureOrReference == _function_apply;
      if (_same) {
        if (argExp instanceof FeatureCall) {
          EcoreUtil.replace(argExp, this._expressionBuilder._call(((FeatureCall)argExp).getOwner(), this._typeBuilder._op("Invoke")));
        }
      }
    };
    IteratorExtensions.<ArgumentExpression>forEach(_filter, _function);
    final ComplexType subMachineContextType = this._subMachine.submachineContextType(flow);
    // Everything up to the out property pass is skipped when the flow has no sub machine context
    // type.
    boolean _notEquals = (!Objects.equal(subMachineContextType, null));
    if (_notEquals) {
      Iterator<LambdaExpression> _filter_1 = Iterators.<LambdaExpression>filter(flow.eAllContents(), LambdaExpression.class);
      // Selects lambdas whose body is a block holding at least one MetaCall on an Operation that
      // the store-event concept applies to; a lambda with a non-block body is never selected.
      final Function1<LambdaExpression, Boolean> _function_1 = (LambdaExpression lambda) -> {
        Expression _expression = lambda.getExpression();
        return Boolean.valueOf(((_expression instanceof BlockExpression) && IterableExtensions.<Expression>exists(((BlockExpression)_expression).getExpressions(), ((Function1<Expression, Boolean>) (Expression exp) -> {
          return Boolean.valueOf((((exp instanceof MetaCall) && ((MetaCall) exp).getFeature() instanceof Operation) && this._eventModel.getStoreEventConcept().appliesTo(((Operation) ((MetaCall)exp).getFeature()))));
        }))));
      };
      Iterator<LambdaExpression> _filter_2 = IteratorExtensions.<LambdaExpression>filter(_filter_1, _function_1);
      // lambdas storing an event are replaced by a reference to the event raiser
      final Procedure1<LambdaExpression> _function_2 = (LambdaExpression lambda) -> {
        Expression _expression = lambda.getExpression();
        // Takes the first qualifying MetaCall in the block, which the filter above guarantees
        // exists. Its owner must resolve to a TypedDeclaration, whose event raiser reference then
        // becomes the whole lambda body, replacing the other block expressions as well.
        MetaCall _head = IterableExtensions.<MetaCall>head(IterableExtensions.<MetaCall>filter(Iterables.<MetaCall>filter(((BlockExpression) _expression).getExpressions(), MetaCall.class), ((Function1<MetaCall, Boolean>) (MetaCall exp) -> {
          return Boolean.valueOf(((exp.getFeature() instanceof Operation) && this._eventModel.getStoreEventConcept().appliesTo(((Operation) exp.getFeature()))));
        })));
        EObject _featureOrReference = this._expressionExtensions.featureOrReference(_head.getOwner());
        lambda.setExpression(this._expressionBuilder._ref(this._eventRaiser.defineEventRaiser(((TypedDeclaration) _featureOrReference)), new Expression[0]));
      };
      IteratorExtensions.<LambdaExpression>forEach(_filter_2, _function_2);
      Iterable<Part> _filter_3 = Iterables.<Part>filter(flow.getFeatures(), Part.class);
      // Only direct features of the flow are considered, and a part matches only if its type is
      // the identical context type object.
      final Function1<Part, Boolean> _function_3 = (Part it_1) -> {
        Type _type = it_1.getType();
        Type _submachineContextType = this._subMachine.submachineContextType(flow);
        return Boolean.valueOf((_type == _submachineContextType));
      };
      Iterable<Part> _filter_4 = IterableExtensions.<Part>filter(_filter_3, _function_3);
      for (final Part subCtxPart : _filter_4) {
        {
          final Expression initImpl = this._onInitHook.onInitHook(flow).getImplementation();
          EList<Expression> _expressions = ((BlockExpression) initImpl).getExpressions();
          Expression _ref = this._expressionBuilder._ref(subCtxPart, new Expression[0]);
          Expression _assign = this._expressionBuilder._assign(_ref, subCtxPart.getInitialValue());
          // Index 0 prepends, so with context parts A then B the init block starts with B's
          // assignment, then A's; the later observer and binder passes prepend too and therefore
          // come before these.
          _expressions.add(0, _assign);
          this._csharpTypeBuilder._required(subCtxPart);
          this._typeBuilder._synthetic(subCtxPart);
        }
      }
      // The context type is copied, not moved, and the copy is traced to the original, so the
      // flow's own type is unchanged while the copy is adapted for C#. Properties get variable
      // declaration code and operations get method definition code; other feature kinds are only
      // flagged required and synthetic.
      ComplexType _copy = this._typeBuilder.<ComplexType>copy(this._subMachine.submachineContextType(flow));
      final Procedure1<ComplexType> _function_4 = (ComplexType it_1) -> {
        this._typeBuilder._synthetic(it_1);
        this._originTracing.traceOrigin(it_1, this._subMachine.submachineContextType(flow));
        EList<Declaration> _features = it_1.getFeatures();
        final Consumer<Declaration> _function_5 = (Declaration f) -> {
          this._csharpTypeBuilder._required(f);
          this._typeBuilder._synthetic(f);
          if ((f instanceof Property)) {
            this._generatorAssignment.generateDefinitionWith(((Property)f), () -> {
              return this._iVariableCode.variableDeclarationCode(((Property)f));
            });
          } else {
            if ((f instanceof Operation)) {
              this._generatorAssignment.generateDefinitionWith(((Operation)f), () -> {
                return this._iMethodCode.methodDefinitionCode(((Operation)f));
              });
            }
          }
        };
        _features.forEach(_function_5);
      };
      final ComplexType subCtx = ObjectExtensions.<ComplexType>operator_doubleArrow(_copy, _function_4);
      final ComplexType subCtxClass = this._csharpClass._csharpClass(subCtx);
      // Walks the whole generated class tree, so nested declarations typed with the generic
      // function type also get an Action type specifier; all other declarations keep theirs.
      Iterator<TypedDeclaration> _filter_5 = Iterators.<TypedDeclaration>filter(subCtxClass.eAllContents(), TypedDeclaration.class);
      final Procedure1<TypedDeclaration> _function_5 = (TypedDeclaration td) -> {
        Type _type = td.getType();
        Type _function_6 = this._typeBuilder._function();
        boolean _same = (_type == _function_6);
        if (_same) {
          final TypeSpecifier it_1 = this._typesFactory.createTypeSpecifier();
          final Procedure1<TypeSpecifier> _function_7 = (TypeSpecifier it_2) -> {
            it_2.setType(this._csharpTypeBuilder._action());
          };
          TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(it_1, _function_7);
          td.setTypeSpecifier(_doubleArrow);
        }
      };
      IteratorExtensions.<TypedDeclaration>forEach(_filter_5, _function_5);
      EList<Declaration> _features = stmClass.getFeatures();
      // The finished class becomes a nested feature of the state machine class.
      _features.add(subCtxClass);
    }
    // The out property pass runs whether or not a sub machine context type exists.
    Iterator<Property> _filter_6 = Iterators.<Property>filter(flow.eAllContents(), Property.class);
    final Function1<Property, Boolean> _function_6 = (Property p) -> {
      return Boolean.valueOf(this._outProperty.isOutProperty(p));
    };
    Iterator<Property> _filter_7 = IteratorExtensions.<Property>filter(_filter_6, _function_6);
    final Procedure1<Property> _function_7 = (Property td) -> {
      // Only the observable's type specifier changes, to C# object; the out property itself keeps
      // its type, and the arrow operator's return value is not used.
      Property _outPropertyObservable = this._outProperty.outPropertyObservable(td);
      final Procedure1<Property> _function_8 = (Property it) -> {
        TypeSpecifier _createTypeSpecifier = this._typesFactory.createTypeSpecifier();
        final Procedure1<TypeSpecifier> _function_9 = (TypeSpecifier it_1) -> {
          it_1.setType(this._csharpTypeBuilder._object());
        };
        TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_9);
        it.setTypeSpecifier(_doubleArrow);
      };
      ObjectExtensions.<Property>operator_doubleArrow(_outPropertyObservable, _function_8);
    };
    IteratorExtensions.<Property>forEach(_filter_7, _function_7);
    boolean _appliesBinder = this._propertyBinder.appliesBinder(flow);
    // The observer, binder, init cleanup and update hook passes run only when the flow applies a
    // property binder.
    if (_appliesBinder) {
      // Observers are gathered in a set and removed from the flow's features only after the walk,
      // so the tree is not changed while eAllContents is still iterating it.
      final HashSet<Property> observers = CollectionLiterals.<Property>newHashSet();
      Iterator<Property> _filter_8 = Iterators.<Property>filter(flow.eAllContents(), Property.class);
      // observer properties become handlers registered on the sub machine's property changed events
      final Procedure1<Property> _function_8 = (Property p) -> {
        Type _type = p.getType();
        ComplexType _simpleObserverType = this._reactiveModel.simpleObserverType();
        // Exact identity with the simple observer type selects the property; subtypes or equal
        // copies do not match.
        boolean _same = (_type == _simpleObserverType);
        if (_same) {
          observers.add(p);
          // The property's origin traces must hold a declaration with a non-complex type, which
          // yields the changed event, and one with a ComplexType, which is the sub machine
          // variable; the first of each kind is used.
          Iterable<TypedDeclaration> _filter_9 = Iterables.<TypedDeclaration>filter(this._originTracing.getOriginTraces(p), TypedDeclaration.class);
          final Function1<TypedDeclaration, Boolean> _function_9 = (TypedDeclaration typed) -> {
            Type _type_1 = typed.getType();
            return Boolean.valueOf((!(_type_1 instanceof ComplexType)));
          };
          Iterable<TypedDeclaration> _filter_10 = IterableExtensions.<TypedDeclaration>filter(_filter_9, _function_9);
          final Part propChangedEvent = this._outPropertyEventHandler.propertyEventDefinition(IterableExtensions.<TypedDeclaration>head(_filter_10));
          Iterable<TypedDeclaration> _filter_11 = Iterables.<TypedDeclaration>filter(this._originTracing.getOriginTraces(p), TypedDeclaration.class);
          final Function1<TypedDeclaration, Boolean> _function_10 = (TypedDeclaration typed) -> {
            Type _type_1 = typed.getType();
            return Boolean.valueOf((_type_1 instanceof ComplexType));
          };
          Iterable<TypedDeclaration> _filter_12 = IterableExtensions.<TypedDeclaration>filter(_filter_11, _function_10);
          final TypedDeclaration subMachineVar = IterableExtensions.<TypedDeclaration>head(_filter_12);
          // The initial value must be an InitializationExpression whose first argument is a
          // lambda; that lambda gains a parameter e of type any, so it accepts one argument when
          // the event fires.
          Expression _initialValue = p.getInitialValue();
          EList<Argument> _arguments = ((InitializationExpression) _initialValue).getArguments();
          Argument _head_1 = IterableExtensions.<Argument>head(_arguments);
          Expression _value = _head_1.getValue();
          EList<Parameter> _parameters = ((LambdaExpression) _value).getParameters();
          Parameter _parameter = this._typeBuilder._parameter("e", this._typeBuilder._any());
          _parameters.add(_parameter);
          final Expression initImpl = this._onInitHook.onInitHook(flow).getImplementation();
          EList<Expression> _expressions = ((BlockExpression) initImpl).getExpressions();
          Expression _ref = this._expressionBuilder._ref(subMachineVar, new Expression[0]);
          Expression _dot = this._expressionBuilder._dot(_ref, propChangedEvent, new Expression[0]);
          // Builds subMachineVar.propChangedEvent += initialValue and prepends it to the init
          // block, ahead of the context part assignments added earlier.
          Expression _assign = this._expressionBuilder._assign(_dot, AssignmentOperator.ADD_ASSIGN, p.getInitialValue());
          _expressions.add(0, _assign);
          this._csharpTypeBuilder._required(p);
        }
      };
      IteratorExtensions.<Property>forEach(_filter_8, _function_8);
      EList<Declaration> _features = flow.getFeatures();
      // Only observers that are direct features of the flow are removed by this call.
      _features.removeAll(observers);
      Iterable<Part> _filter_9 = Iterables.<Part>filter(flow.getFeatures(), Part.class);
      final Function1<Part, Boolean> _function_9 = (Part part) -> {
        Type _type = part.getType();
        ComplexType _binderType = this._propertyBinder.binderType();
        return Boolean.valueOf((_type == _binderType));
      };
      Iterable<Part> _filter_10 = IterableExtensions.<Part>filter(_filter_9, _function_9);
      // Binder parts are prepended last, so their assignments run before the observer
      // subscriptions and the context part assignments in the init block.
      for (final Part binderPart : _filter_10) {
        {
          final Expression initImpl_1 = this._onInitHook.onInitHook(flow).getImplementation();
          EList<Expression> _expressions_1 = ((BlockExpression) initImpl_1).getExpressions();
          Expression _ref_1 = this._expressionBuilder._ref(binderPart, new Expression[0]);
          Expression _assign_1 = this._expressionBuilder._assign(_ref_1, binderPart.getInitialValue());
          _expressions_1.add(0, _assign_1);
          this._csharpTypeBuilder._required(binderPart);
        }
      }
      // Same copy-and-flag scheme as for the context type, except that every property of the copy
      // is also made private.
      ComplexType _copy_1 = this._typeBuilder.<ComplexType>copy(this._propertyBinder.binderType());
      final Procedure1<ComplexType> _function_10 = (ComplexType it_2) -> {
        this._typeBuilder._synthetic(it_2);
        this._originTracing.traceOrigin(it_2, this._propertyBinder.binderType());
        EList<Declaration> _features_1 = it_2.getFeatures();
        final Consumer<Declaration> _function_11 = (Declaration f) -> {
          this._csharpTypeBuilder._required(f);
          this._typeBuilder._synthetic(f);
          if ((f instanceof Property)) {
            this._typeBuilder._private(((Property)f));
            this._generatorAssignment.generateDefinitionWith(((Property)f), () -> {
              return this._iVariableCode.variableDeclarationCode(((Property)f));
            });
          } else {
            if ((f instanceof Operation)) {
              this._generatorAssignment.generateDefinitionWith(((Operation)f), () -> {
                return this._iMethodCode.methodDefinitionCode(((Operation)f));
              });
            }
          }
        };
        _features_1.forEach(_function_11);
        // constructor taking the lambda that is stored in the binder's function property
        EList<Declaration> _features_2 = it_2.getFeatures();
        // The constructor is named after the copied type and has no return type; its body assigns
        // the lambda_ parameter to the first property whose type is the function type.
        Operation _op = this._typeBuilder._op(it_2.getName());
        final Procedure1<Operation> _function_12 = (Operation it_3) -> {
          Parameter _lambda_param = this._typeBuilder._lambda_param("lambda_", this._typeBuilder._function());
          EList<Parameter> _parameters_1 = it_3.getParameters();
          _parameters_1.add(_lambda_param);
          this._typeBuilder._no_return_type(it_3);
          Expression _ref_2 = this._expressionBuilder._ref(IterableExtensions.<Property>head(IterableExtensions.<Property>filter(Iterables.<Property>filter(it_2.getFeatures(), 
            Property.class), ((Function1<Property, Boolean>) (Property property) -> {
            return Boolean.valueOf((property.getType() == this._typeBuilder._function()));
          }))), new Expression[0]);
          Expression _assign_2 = this._expressionBuilder._assign(_ref_2, this._expressionBuilder._ref(_lambda_param, new Expression[0]));
          it_3.setImplementation(this._expressionBuilder._block(_assign_2));
          this._generatorAssignment.generateDefinitionWith(it_3, () -> {
            return this._iMethodCode.methodDefinitionCode(it_3);
          });
        };
        Operation _doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_op, _function_12);
        _features_2.add(_doubleArrow);
      };
      final ComplexType propBinder = ObjectExtensions.<ComplexType>operator_doubleArrow(_copy_1, _function_10);
      final ComplexType binderClass = this._csharpClass._csharpClass(propBinder);
      // Runs on the finished class, including the constructor added above, so any function-typed
      // declaration in it is retyped to Action.
      Iterator<TypedDeclaration> _filter_11 = Iterators.<TypedDeclaration>filter(binderClass.eAllContents(), TypedDeclaration.class);
      final Procedure1<TypedDeclaration> _function_11 = (TypedDeclaration td) -> {
        Type _type = td.getType();
        Type _function_12 = this._typeBuilder._function();
        boolean _same = (_type == _function_12);
        if (_same) {
          final TypeSpecifier it_2 = this._typesFactory.createTypeSpecifier();
          final Procedure1<TypeSpecifier> _function_13 = (TypeSpecifier it_3) -> {
            it_3.setType(this._csharpTypeBuilder._action());
          };
          TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(it_2, _function_13);
          td.setTypeSpecifier(_doubleArrow);
        }
      };
      IteratorExtensions.<TypedDeclaration>forEach(_filter_11, _function_11);
      // The binder class comes from a copy of the binder type, not from the flow, so the first
      // apply-to-Invoke pass never saw it and the same rewrite is repeated here.
      Iterator<ArgumentExpression> _filter_12 = Iterators.<ArgumentExpression>filter(binderClass.eAllContents(), ArgumentExpression.class);
      final Procedure1<ArgumentExpression> _function_12 = (ArgumentExpression argExp) -> {
        EObject _featureOrReference = this._expressionExtensions.featureOrReference(argExp);
        Operation _function_13 = this._typeBuilder._function_apply();
        boolean _same = (_featureOrReference == _function_13);
        if (_same) {
          if (argExp instanceof FeatureCall) {
            EcoreUtil.replace(argExp, this._expressionBuilder._call(((FeatureCall)argExp).getOwner(), this._typeBuilder._op("Invoke")));
          }
        }
      };
      IteratorExtensions.<ArgumentExpression>forEach(_filter_12, _function_12);
      // remove the init blocks that contain calls on simple observers
      final HashSet<EObject> observerCallsBlock = CollectionLiterals.<EObject>newHashSet();
      // Looks one level down: only blocks that are direct expressions of the init block are
      // scanned, and a block is marked when one of its own expressions calls a feature on a
      // reference to a declaration of simple observer type.
      final Expression implementation = this._onInitHook.onInitHook(flow).getImplementation();
      EList<Expression> _expressions_2 = ((BlockExpression) implementation).getExpressions();
      Iterable<BlockExpression> _filter_13 = Iterables.<BlockExpression>filter(_expressions_2, BlockExpression.class);
      final Function1<BlockExpression, EList<Expression>> _function_13 = (BlockExpression block) -> {
        return block.getExpressions();
      };
      Iterable<EList<Expression>> _map = IterableExtensions.<BlockExpression, EList<Expression>>map(_filter_13, _function_13);
      Iterable<Expression> _concat = Iterables.<Expression>concat(_map);
      Iterable<FeatureCall> _filter_14 = Iterables.<FeatureCall>filter(_concat, FeatureCall.class);
      final Function1<FeatureCall, Boolean> _function_14 = (FeatureCall call) -> {
        return Boolean.valueOf(((call.getOwner() instanceof ElementReferenceExpression) && (((ElementReferenceExpression) call.getOwner()).getReference() instanceof TypedDeclaration)));
      };
      Iterable<FeatureCall> _filter_15 = IterableExtensions.<FeatureCall>filter(_filter_14, _function_14);
      final Function1<FeatureCall, Boolean> _function_15 = (FeatureCall call) -> {
        Expression _owner = call.getOwner();
        EObject _reference = ((ElementReferenceExpression) _owner).getReference();
        return Boolean.valueOf(this._reactiveModel.isSimpleObserverType(((TypedDeclaration) _reference).getType()));
      };
      Iterable<FeatureCall> _filter_16 = IterableExtensions.<FeatureCall>filter(_filter_15, _function_15);
      final Consumer<FeatureCall> _function_16 = (FeatureCall call) -> {
        // The call's container is the nested block itself, since the call came from that block's
        // expression list, so the whole block is what gets removed.
        EObject _eContainer = call.eContainer();
        observerCallsBlock.add(_eContainer);
      };
      _filter_16.forEach(_function_16);
      final Expression currentImplementation = this._onInitHook.onInitHook(flow).getImplementation();
      EList<Expression> _expressions_3 = ((BlockExpression) currentImplementation).getExpressions();
      // Marked blocks are removed from the top-level init expressions in one step after the scan
      // has finished.
      _expressions_3.removeAll(observerCallsBlock);
      EList<Declaration> _features_1 = stmClass.getFeatures();
      _features_1.add(binderClass);
      boolean _hasOnUpdateStateHook = this._onUpdateStateHook.hasOnUpdateStateHook(flow);
      if (_hasOnUpdateStateHook) {
        final Operation onUpdStateHook = this._onUpdateStateHook.onUpdateStateHook(flow);
        final Procedure1<Operation> _function_17 = (Operation it_2) -> {
          // Only reached when a binder applies; capitalizes just the first letter of the hook's
          // name, so update becomes Update, and assigns method definition code to it.
          it_2.setName(StringExtensions.toFirstUpper(it_2.getName()));
          this._generatorAssignment.generateDefinitionWith(it_2, () -> {
            return this._iMethodCode.methodDefinitionCode(it_2);
          });
        };
        ObjectExtensions.<Operation>operator_doubleArrow(onUpdStateHook, _function_17);
      }
    }
    // The run cycle is transformed against stmClass, and the returned operation, not the original,
    // is added to the class.
    final Method runCycle = this._runCycleMethod.runCycle(flow);
    boolean _notEquals_1 = (!Objects.equal(runCycle, null));
    if (_notEquals_1) {
      EList<Declaration> _features_2 = stmClass.getFeatures();
      Operation _runCycle = this._runCycleMethod.runCycle(flow);
      final Operation transformedRunCycle = this._conceptSequenceTransformation.transformConcepts(_runCycle, stmClass);
      _features_2.add(transformedRunCycle);
    }
    Operation _runSubmachineCycle = this._subMachine.getRunSubmachineCycle(flow);
    boolean _notEquals_2 = (!Objects.equal(_runSubmachineCycle, null));
    if (_notEquals_2) {
      // Unlike the run cycle, the transformed sub machine cycle is not added to stmClass here.
      this._conceptSequenceTransformation.transformConcepts(this._subMachine.getRunSubmachineCycle(flow), stmClass);
    }
    final Method microStepMethod = this._microStep.microStep(flow);
    boolean _notEquals_3 = (!Objects.equal(microStepMethod, null));
    if (_notEquals_3) {
      EList<Declaration> _features_3 = stmClass.getFeatures();
      Method _microStep = this._microStep.microStep(flow);
      // operation references within the micro step point to new class operations
      final Procedure1<Method> _function_18 = (Method it_3) -> {
        Iterator<ElementReferenceExpression> _filter_17 = Iterators.<ElementReferenceExpression>filter(it_3.eAllContents(), ElementReferenceExpression.class);
        final Function1<ElementReferenceExpression, Boolean> _function_19 = (ElementReferenceExpression ref_1) -> {
          EObject _reference = ref_1.getReference();
          return Boolean.valueOf((_reference instanceof Operation));
        };
        Iterator<ElementReferenceExpression> _filter_18 = IteratorExtensions.<ElementReferenceExpression>filter(_filter_17, _function_19);
        // Each matching reference gets a new operation from a separate _op call, named by the
        // naming identifier of the old target and traced back to it; the operation is added to
        // stmClass and the reference retargeted. References to non-operations are left alone.
        final Procedure1<ElementReferenceExpression> _function_20 = (ElementReferenceExpression ref_1) -> {
          EObject _reference = ref_1.getReference();
          final Operation methodOp = this._typeBuilder._op(this._csharpStatemachineNaming.identifier(((Declaration) _reference)));
          this._originTracing.traceOrigin(methodOp, ref_1.getReference());
          EList<Declaration> _features_4 = stmClass.getFeatures();
          _features_4.add(methodOp);
          ref_1.setReference(methodOp);
        };
        IteratorExtensions.<ElementReferenceExpression>forEach(_filter_18, _function_20);
      };
      Method _doubleArrow = ObjectExtensions.<Method>operator_doubleArrow(_microStep, _function_18);
      // The micro step method itself, after its references are retargeted, is added to the state
      // machine class.
      _features_3.add(_doubleArrow);
    }
    Iterator<ElementReferenceExpression> _filter_17 = Iterators.<ElementReferenceExpression>filter(flow.eAllContents(), ElementReferenceExpression.class);
    // Matches by name only: any operation named exactly react referenced anywhere in the flow,
    // whatever its owner, gets the same retargeting as the micro step references.
    final Function1<ElementReferenceExpression, Boolean> _function_19 = (ElementReferenceExpression ref) -> {
      return Boolean.valueOf(((ref.getReference() instanceof Operation) && 
        Objects.equal(((Operation) ref.getReference()).getName(), "react")));
    };
    Iterator<ElementReferenceExpression> _filter_18 = IteratorExtensions.<ElementReferenceExpression>filter(_filter_17, _function_19);
    final Procedure1<ElementReferenceExpression> _function_20 = (ElementReferenceExpression ref) -> {
      EObject _reference = ref.getReference();
      final Operation methodOp = this._typeBuilder._op(this._csharpStatemachineNaming.identifier(((Declaration) _reference)));
      this._originTracing.traceOrigin(methodOp, ref.getReference());
      EList<Declaration> _features = stmClass.getFeatures();
      _features.add(methodOp);
      ref.setReference(methodOp);
    };
    IteratorExtensions.<ElementReferenceExpression>forEach(_filter_18, _function_20);
  }
}
