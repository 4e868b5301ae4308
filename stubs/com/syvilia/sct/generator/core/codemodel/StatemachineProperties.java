// Stand-in for the statechart framework's class StatemachineProperties (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.concepts.InternallyDefinedTypeAnnotation;
import com.garvolio.create.base.generator.core.concepts.TimedInterface;
import com.garvolio.create.base.generator.core.concepts.TimerService;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Maps the properties of a flow to members of its state machine class (through the overridable
 * definePropertie), and adds the time events member, the timer service member with its setter and the
 * raiseTimeEvent operation of timed flows.
 */
public class StatemachineProperties {
  private static final Set<String> VISIBILITIES = Set.of("public", "protected", "private", "internal");

  @Inject @Extension protected TypeBuilder _typeBuilder;
  @Inject @Extension protected GeneratorAssignment _generatorAssignment;
  @Inject @Extension protected ExpressionBuilder _expressionBuilder;
  @Inject @Extension protected TimerService _timerService;
  @Inject @Extension protected SExecExtensions _sExecExtensions;
  @Inject @Extension protected OriginTracing _originTracing;
  @Inject @Extension protected InternallyDefinedTypeAnnotation _internallyDefinedTypeAnnotation;
  @Inject @Extension protected TimedInterface _timedInterface;
  @Inject @Extension protected EventQueue _eventQueue;
  @Inject @Extension protected RunCycleMethod _runCycleMethod;
  @Inject @Extension protected StatemachineClass _statemachineClass;
  @Inject @Extension protected IMethodCode _iMethodCode;
  @Inject @Extension protected IVariableCode _iVariableCode;

  protected ExpressionsFactory eFactory = ExpressionsFactory.eINSTANCE;
  protected TypesFactory _typesFactory = TypesFactory.eINSTANCE;

  public void defineProperties(ExecutionFlow flow) {
    ComplexType cls = _statemachineClass.stateMachineClass(flow);
    List<Property> properties = new ArrayList<>();
    Iterables.addAll(properties, Iterables.filter(flow.getFeatures(), Property.class));
    for (Property p : properties) {
      Property member = definePropertie(p);
      if (member != null) {
        declare(member);
        cls.getFeatures().add(member);
      }
    }
    if (_sExecExtensions.isTimed(flow)) {
      addTimeEventsMember(flow, cls);
      declare((Property) cls.getFeatures().get(cls.getFeatures().size() - 1));
      cls.getFeatures().add(_timerService.timerServiceVariable(flow));
      cls.getFeatures().add(defineTimerServiceSetter(flow));
      cls.getFeatures().add(defineRaiseTimeEvent(flow));
    }
  }

  /** public void SetTimerService(ITimerService? value): sets the timer service member. */
  public Operation defineTimerServiceSetter(ExecutionFlow flow) {
    Property member = _timerService.timerServiceVariable(flow);
    Operation op = _typeBuilder._op("Set" + StringExtensions.toFirstUpper(member.getName()), _typeBuilder._void());
    Parameter param = _typeBuilder._parameter("value", member.getType());
    op.getParameters().add(param);
    _typeBuilder._public(op);
    op.setImplementation(_expressionBuilder._block(_expressionBuilder._assign(_expressionBuilder._ref(member), _expressionBuilder._ref(param))));
    _generatorAssignment.generateDefinitionWith(op, () -> _iMethodCode.methodDefinitionCode(op));
    return op;
  }

  /** A plain member carrying the general properties of p, declared as a field. */
  public Property definePropertie(Property p) {
    Property v = _typeBuilder._variable(p.getName(), p.getType());
    generalProperties(v, p);
    return v;
  }

  /** Traces target to source and carries over const and static flags, visibility and initial value. */
  public void generalProperties(Property target, Property source) {
    _originTracing.traceOrigin(target, source);
    target.setConst(source.isConst());
    target.setStatic(source.isStatic());
    for (Annotation a : source.getAnnotations()) {
      if (VISIBILITIES.contains(a.getName()) && !has(target, a.getName())) {
        target.getAnnotations().add(_typeBuilder.copy(a));
      }
    }
    if (target.getInitialValue() == null && source.getInitialValue() != null) {
      target.setInitialValue(_typeBuilder.copy(source.getInitialValue()));
    }
  }

  public boolean addTimeEventsMember(ExecutionFlow flow, ComplexType clazz) {
    Property member = _timerService.timeEventsVariable(flow, _sExecExtensions.getTimeEvents(flow).size());
    return clazz.getFeatures().add(member.eContainer() != null ? _typeBuilder.copy(member) : member);
  }

  /** public void raiseTimeEvent(eventID): sets the flag of the given time event. */
  public Operation defineRaiseTimeEvent(ExecutionFlow flow) {
    Operation op = _typeBuilder._op(_timedInterface.raiseTimeEvent(), _typeBuilder._void());
    Parameter param = _typesFactory.createParameter();
    param.setName("eventID");
    param.setTypeSpecifier(_typeBuilder._typeSpecifier(_typeBuilder._integer()));
    op.getParameters().add(param);
    _typeBuilder._public(op);
    op.setImplementation(_expressionBuilder._block(setTimeEventTrue(flow, param)));
    _generatorAssignment.generateDefinitionWith(op, () -> _iMethodCode.methodDefinitionCode(op));
    return op;
  }

  /** timeEvents[eventID] = true */
  public AssignmentExpression setTimeEventTrue(ExecutionFlow flow, Parameter eventIdParam) {
    ElementReferenceExpression target =
        _expressionBuilder._ref(_timerService.timeEventsVariable(flow, _sExecExtensions.getTimeEvents(flow).size()));
    target.getArraySelector().add(_expressionBuilder._ref(eventIdParam));
    target.setArrayAccess(true);
    return _expressionBuilder._assign(target, _expressionBuilder._true());
  }

  /** Gives a member without a declaration of its own its field declaration (accessors are definitions). */
  protected void declare(Property member) {
    if (member.eAdapters().stream().noneMatch(a -> a instanceof GeneratorAssignment.DeclarationAdapter)) {
      _generatorAssignment.generateDeclarationWith(member, () -> _iVariableCode.variableDeclarationCode(member));
    }
  }

  private static boolean has(Declaration d, String annotation) {
    return d.getAnnotations().stream().anyMatch(a -> annotation.equals(a.getName()));
  }
}
