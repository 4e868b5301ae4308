package com.garvolio.create.statechart.generator.csharp.example;

import com.garvolio.create.base.model.bindings.OutProperty;
import com.google.inject.Guice;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.DoWhile;
import com.syvilia.sct.model.sexec.EnterState;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.ExitState;
import com.syvilia.sct.model.sexec.HistoryEntry;
import com.syvilia.sct.model.sexec.If;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.SaveHistory;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.SexecFactory;
import com.syvilia.sct.model.sexec.StateCase;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.StateVector;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.TraceReactionWillFire;
import com.syvilia.sct.model.sexec.TraceStateEntered;
import com.syvilia.sct.model.sexec.TraceStateExited;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.concepts.LoggerTypeLibrary;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.StextFactory;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import com.syvilia.sct.model.sexec.transformation.config.FlowConfiguration;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Execution flows of sample statecharts, built by hand the way the host's sequencer builds them
 * (see the conventions in SExecExtensions). "Sample" has a default interface, a named interface
 * "user", an internal scope, a region "main" with a simple state A and a composite state B (inner
 * region with B1, B2 and a shallow history entry) and a time event "after 2 s" on A. "Parent" holds
 * a variable typed with the Sample statechart, which runs as its sub machine.
 */
public class SampleStatecharts {
  protected final TypeBuilder _typeBuilder = new TypeBuilder();

  protected final ExpressionBuilder _expressionBuilder = new ExpressionBuilder();

  protected final OriginTracing _originTracing = new OriginTracing();

  protected final SexecFactory sexec = SexecFactory.eINSTANCE;

  protected final StextFactory stext = StextFactory.eINSTANCE;

  /**
   * Decides the shape of the run cycle built by addRunCycle.
   */
  protected final boolean eventDriven;

  /** Whether "Sample" has its time event "after 2 s" on A. */
  protected boolean timed = true;

  /**
   * The flow under construction. execState, execRegion and the builders add to it, so newFlow must
   * run before them.
   */
  protected ExecutionFlow flow;

  /** Statechart (source) declarations to the flow's copies of them. */
  protected EcoreUtil.Copier scopeCopies;

  /**
   * One builder per flow: building replaces flow and scopeCopies, so the static factories always
   * create a new instance.
   */
  protected SampleStatecharts(final boolean eventDriven) {
    this.eventDriven = eventDriven;
  }

  public static ExecutionFlow sample() {
    return sample(false);
  }

  /** The flow of "Sample"; the run cycle differs between cycle-based and event-driven flows. */
  public static ExecutionFlow sample(final boolean eventDriven) {
    return new SampleStatecharts(eventDriven).buildSample();
  }

  /** The flow of "Sample", without its time event (and the transition on it) unless timed. */
  public static ExecutionFlow sample(final boolean eventDriven, final boolean timed) {
    SampleStatecharts builder = new SampleStatecharts(eventDriven);
    // Must be set before buildSample, which reads it.
    builder.timed = timed;
    return builder.buildSample();
  }

  public static ExecutionFlow parentWithSubmachine() {
    return parentWithSubmachine(false);
  }

  /** The flow of "Parent", whose variable "sub" holds a "Sample" state machine run as sub machine. */
  public static ExecutionFlow parentWithSubmachine(final boolean eventDriven) {
    // Index 1 is Parent, index 0 the Sample flow run as its sub machine.
    return submachineFlows(eventDriven).get(1);
  }

  /** The flows of "Sample" run as sub machine and of "Parent" holding it, as the host generates both. */
  public static List<ExecutionFlow> submachineFlows(final boolean eventDriven) {
    ExecutionFlow child = new SampleStatecharts(eventDriven).buildSubmachine();
    // The child is built first because Parent's type description is made from the child's
    // statechart.
    return List.of(child, new SampleStatecharts(eventDriven).buildParent((Statechart) child.getSourceElement()));
  }

  /**
   * Tracing: the sequencer adds the trace steps. A state's enter sequences trace it entered after its
   * entry action, its exit sequence traces it exited at the end, a reaction's effect starts with the
   * reaction firing, and the run cycle is traced at its begin and end.
   */
  public static ExecutionFlow withTraceSteps(final ExecutionFlow flow) {
    SexecFactory sexec = SexecFactory.eINSTANCE;
    // Changes the flow in place; calling this twice adds every trace step twice.
    for (ExecutionState s : flow.getStates()) {
      for (Sequence enter : s.getEnterSequences()) {
        TraceStateEntered entered = sexec.createTraceStateEntered();
        entered.setState(s);
        // The entered trace goes after the entry action call if the sequence starts with one, else
        // first. A's [call entryAction, enter A] becomes [call entryAction, traceEntered, enter
        // A]. B2's [enter B2] becomes [traceEntered, enter B2].
        boolean entryAction = !enter.getSteps().isEmpty() && enter.getSteps().get(0) instanceof Call c
            && c.getStep() == s.getEntryAction();
        enter.getSteps().add(entryAction ? 1 : 0, entered);
      }
      TraceStateExited exited = sexec.createTraceStateExited();
      exited.setState(s);
      s.getExitSequence().getSteps().add(exited);
      for (Reaction r : s.getReactions()) {
        TraceReactionWillFire fired = sexec.createTraceReactionWillFire();
        // The effect is cast to Sequence; reaction() always builds it as one.
        fired.setReaction(r);
        ((Sequence) r.getEffect()).getSteps().add(0, fired);
      }
    }
    // get() throws if the flow has no Method named "runCycle"; flows from this class always have
    // one.
    Method runCycle = (Method) flow.getFeatures().stream().filter(d -> "runCycle".equals(d.getName())).findFirst().get();
    ((Sequence) runCycle.getBody()).getSteps().add(0, sexec.createTraceBeginRunCycle());
    ((Sequence) runCycle.getBody()).getSteps().add(sexec.createTraceEndRunCycle());
    return flow;
  }

  /** Debug execution: the flow gets a property of the logger library type. */
  public static ExecutionFlow withDebugLogger(final ExecutionFlow flow) {
    TypeBuilder tb = new TypeBuilder();
    // Each call adds another "logger" feature.
    flow.getFeatures().add(tb._variable("logger", new LoggerTypeLibrary().getLoggerType()));
    return flow;
  }

  // ---------------------------------------------------------------------------------------------
  // Sample
  // ---------------------------------------------------------------------------------------------

  protected ExecutionFlow buildSample() {
    // the statechart (source model): scopes and states
    Statechart sc = statechart("Sample");
    InterfaceScope defaultIface = stext.createInterfaceScope();
    // A null type gives an event without value.
    EventDefinition e = event(defaultIface, "e", Direction.IN, null);
    EventDefinition inValue = event(defaultIface, "inValue", Direction.IN, _typeBuilder._integer());
    EventDefinition done = event(defaultIface, "done", Direction.OUT, _typeBuilder._boolean());
    VariableDefinition x = variable(defaultIface, "x", _typeBuilder._integer(), _expressionBuilder._integer(0));
    OperationDefinition log = operation(defaultIface, "log", _typeBuilder._void());
    log.getParameters().add(_typeBuilder._parameter("v", _typeBuilder._integer()));
    InterfaceScope user = stext.createInterfaceScope();
    user.setName("user");
    EventDefinition go = event(user, "go", Direction.IN, null);
    EventDefinition ready = event(user, "ready", Direction.OUT, null);
    VariableDefinition count = variable(user, "count", _typeBuilder._integer(), _expressionBuilder._integer(0));
    // "level" is an out property through its "observable" meta feature. The flow never references
    // it.
    observable(variable(user, "level", _typeBuilder._integer(), _expressionBuilder._integer(0)));
    OperationDefinition next = operation(user, "next", _typeBuilder._integer());
    InternalScope internal = stext.createInternalScope();
    EventDefinition tick = event(internal, "tick", Direction.LOCAL, null);
    VariableDefinition y = variable(internal, "y", _typeBuilder._integer(), _expressionBuilder._integer(0));
    // The default interface must stay first: buildParent finds "done" in getScopes().get(0).
    sc.getScopes().add(defaultIface);
    sc.getScopes().add(user);
    sc.getScopes().add(internal);
    Region main = region(sc.getRegions(), "main");
    State a = state(main, "A");
    State b = state(main, "B");
    Region inner = region(b.getRegions(), "inner");
    State b1 = state(inner, "B1");
    State b2 = state(inner, "B2");
    // Two transitions from A to B: tr0 on the time event and tr1 on e with a guard.
    Transition aToB = transition(a, b);
    Transition aToBOnE = transition(a, b);
    Transition bToA = transition(b, a);
    Transition b1ToB2 = transition(b1, b2);
    Transition b2ToB1 = transition(b2, b1);

    // the flow (what the sequencer computes)
    flow = newFlow(sc);
    // Main and inner regions share slot 0 of a one-slot state vector, which holds the active leaf
    // state. The inner region's history uses slot 0 of the history vector.
    ExecutionRegion xMain = execRegion(main, "main", 0, null);
    ExecutionState xA = execState(a, "main.A", 0);
    ExecutionState xB = execState(b, "main.B", 0);
    ExecutionRegion xInner = execRegion(inner, "main.B.inner", 0, 0);
    ExecutionState xB1 = execState(b1, "main.B.inner.B1", 0);
    ExecutionState xB2 = execState(b2, "main.B.inner.B2", 0);
    flow.setStateVector(vector(0, 1));
    flow.setHistoryVector(vector(0, 1));
    // Created even when untimed, because schedule and unschedule refer to it. Only the flow's list
    // of time events leaves it out.
    TimeEvent after2s = sexec.createTimeEvent();
    after2s.setName("main_A_time_event_0");
    if (timed) {
      flow.getTimeEvents().add(after2s);
    }

    // entry and exit actions: A schedules its time event ("after 2 s" in ms) and unschedules it
    ScheduleTimeEvent schedule = sexec.createScheduleTimeEvent();
    schedule.setTimeEvent(after2s);
    // "after 2 s" as 2000 ms.
    schedule.setTimeValue(_expressionBuilder._integer(2000));
    xA.setEntryAction(seq("entryAction", schedule, exec(assign(ref(x), _expressionBuilder._integer(0)))));
    UnscheduleTimeEvent unschedule = sexec.createUnscheduleTimeEvent();
    unschedule.setTimeEvent(after2s);
    xA.setExitAction(seq("exitAction", unschedule));
    xB.setEntryAction(seq("entryAction", exec(call(log, ref(x)))));
    xB1.setEntryAction(seq("entryAction", exec(raise(ref(tick)))));

    // enter sequences (leaf: entry action, then enter the state) and the regions' default entries
    xA.getEnterSequences().add(seq("enterSequence", call(xA.getEntryAction()), enter(xA)));
    xB1.getEnterSequences().add(seq("enterSequence", call(xB1.getEntryAction()), enter(xB1)));
    xB2.getEnterSequences().add(seq("enterSequence", enter(xB2)));
    Sequence innerDefault = seq("enterSequence", call(xB1.getEnterSequences().get(0)));
    xInner.getEnterSequences().add(innerDefault);
    // shallow history entry of the inner region: restore the last active substate, else the default
    HistoryEntry history = sexec.createHistoryEntry();
    history.setRegion(xInner);
    // The switch reads the history slot of the inner region, not the state vector. initialStep
    // applies when no history has been saved yet.
    history.setHistoryStep(stateSwitch(xInner, 0, caseOf(xB1, call(xB1.getEnterSequences().get(0))),
        caseOf(xB2, call(xB2.getEnterSequences().get(0)))));
    history.setInitialStep(call(innerDefault));
    Sequence innerShallow = seq("shallowEnterSequence", history);
    xInner.getEnterSequences().add(innerShallow);
    // B enters its inner region through the history sequence, so re-entering B restores B1 or B2.
    // On the first entry it falls back to B1.
    xB.getEnterSequences().add(seq("enterSequence", call(xB.getEntryAction()), call(innerShallow)));
    xMain.getEnterSequences().add(seq("enterSequence", call(xA.getEnterSequences().get(0))));

    // exit sequences (leaf: exit the state, then its exit action); regions switch over their slot
    xA.setExitSequence(seq("exitSequence", exit(xA), call(xA.getExitAction())));
    xB1.setExitSequence(seq("exitSequence", exit(xB1)));
    xB2.setExitSequence(seq("exitSequence", exit(xB2)));
    SaveHistory save = sexec.createSaveHistory();
    save.setRegion(xInner);
    // History is saved before the substates are exited, while the slot still holds the active
    // leaf.
    xInner.setExitSequence(seq("exitSequence", save,
        stateSwitch(null, 0, caseOf(xB1, call(xB1.getExitSequence())), caseOf(xB2, call(xB2.getExitSequence())))));
    // Inside out: the inner region exits before B itself.
    xB.setExitSequence(seq("exitSequence", call(xInner.getExitSequence()), exit(xB)));
    // The slot holds the leaf, so B1 and B2 both exit main through B's exit sequence.
    xMain.setExitSequence(seq("exitSequence", stateSwitch(null, 0, caseOf(xA, call(xA.getExitSequence())),
        caseOf(xB1, call(xB.getExitSequence())), caseOf(xB2, call(xB.getExitSequence())))));

    // reactions: check (guard) and effect (exit source, actions, enter target)
    Reaction aTr0 = reaction(xA, "tr0", aToB, ref(after2s),
        call(xA.getExitSequence()), exec(raise(ref(done), _expressionBuilder._true())), call(xB.getEnterSequences().get(0)));
    // Guard: e && x >= 0; effect: x += 1.
    Reaction aTr1 = reaction(xA, "tr1", aToBOnE, and(ref(e), binary(ref(x), ">=", _expressionBuilder._integer(0))),
        call(xA.getExitSequence()), exec(assign(ref(x), AssignmentOperator.ADD_ASSIGN, _expressionBuilder._integer(1))),
        call(xB.getEnterSequences().get(0)));
    Reaction bTr0 = reaction(xB, "tr0", bToA, member(user, go),
        call(xB.getExitSequence()), exec(raise(member(user, ready))), call(xA.getEnterSequences().get(0)));
    Reaction b1Tr0 = reaction(xB1, "tr0", b1ToB2, ref(tick),
        call(xB1.getExitSequence()), exec(assign(ref(y), AssignmentOperator.ADD_ASSIGN, _expressionBuilder._integer(1))),
        call(xB2.getEnterSequences().get(0)));
    // Guard: inValue && value of inValue > y. The effect calls next on user and logs the count.
    Reaction b2Tr0 = reaction(xB2, "tr0", b2ToB1, and(ref(inValue), binary(valueOf(inValue), ">", ref(y))),
        call(xB2.getExitSequence()), exec(assign(ref(x), valueOf(inValue))),
        exec(assign(member(user, count), operationCall(member(user, next)))), exec(call(log, member(user, count))),
        call(xB1.getEnterSequences().get(0)));

    // react: switch over the active leaf state, outer reactions take precedence
    Method react = method("react", _typeBuilder._void(),
        stateSwitch(null, 0, caseOf(xA, timed ? reactions(aTr0, aTr1) : reactions(aTr1)), caseOf(xB1, reactions(bTr0, b1Tr0)),
            caseOf(xB2, reactions(bTr0, b2Tr0))));
    flow.getFeatures().add(react);
    // Without the time event, A neither schedules nor unschedules it and loses tr0. The react
    // switch above already leaves tr0 out.
    if (!timed) {
      ((Sequence) xA.getEntryAction()).getSteps().remove(schedule);
      ((Sequence) xA.getExitAction()).getSteps().remove(unschedule);
      xA.getReactions().remove(aTr0);
    }

    // enter/exit of the machine, and the concept operations the generator looks up by name
    flow.getFeatures().add(_typeBuilder._public(method("enter", _typeBuilder._void(), seq("enter", call(xMain.getEnterSequences().get(0))))));
    flow.getFeatures().add(_typeBuilder._public(method("exit", _typeBuilder._void(), seq("exit", call(xMain.getExitSequence())))));
    Operation clearOutEvents = _typeBuilder._op("clearOutEvents", _typeBuilder._void());
    // Out events are cleared by assigning false, unlike the bare references clears() uses for in
    // and local events.
    clearOutEvents.setImplementation(_expressionBuilder._block(assign(ref(done), bool(false)),
        assign(member(user, ready), bool(false))));
    flow.getFeatures().add(clearOutEvents);
    // Time events (none when untimed) are cleared with the in events after every micro step.
    List<Declaration> inEvents = new ArrayList<>(List.of(e, inValue, go));
    inEvents.addAll(flow.getTimeEvents());
    addEventProcessing(inEvents, List.of(tick));
    addRunCycle(react, clearOutEvents, inEvents, List.of(tick));
    return flow;
  }

  // ---------------------------------------------------------------------------------------------
  // Parent with a sub machine
  // ---------------------------------------------------------------------------------------------

  /**
   * Sample run as sub machine: the flow holds the context member its parent sets through
   * setSubmachineContext; enableNextEvent (called back by the context) runs a cycle.
   */
  protected ExecutionFlow buildSubmachine() {
    // Sample is built first; its runCycle must exist before it is looked up below.
    buildSample();
    ComplexType contextInterface = new SubMachine.SubmachineTypeLibrary().getSubmachineContextInterface();
    Property context = _typeBuilder._variable("submachineContext", contextInterface);
    flow.getFeatures().add(context);
    Operation setContext = _typeBuilder._public(_typeBuilder._op("setSubmachineContext", _typeBuilder._void()));
    Parameter contextParam = _typeBuilder._parameter("context", contextInterface);
    setContext.getParameters().add(contextParam);
    setContext.setImplementation(_expressionBuilder._block(assign(ref(context), ref(contextParam))));
    flow.getFeatures().add(setContext);
    Operation enableNextEvent = _typeBuilder._public(_typeBuilder._op("enableNextEvent", _typeBuilder._void()));
    enableNextEvent.setImplementation(_expressionBuilder._block(
        _expressionBuilder._call((Operation) find(flow.getFeatures(), "runCycle"))));
    flow.getFeatures().add(enableNextEvent);
    return flow;
  }

  protected ExecutionFlow buildParent(final Statechart childSc) {
    // the child's type description (loaded by the host's type resource); it runs as sub machine
    IFlowConfiguration configuration = new FlowConfiguration(eventDriven);
    Statechart2TypeTransformation types = Guice.createInjector(binder -> binder.bind(IFlowConfiguration.class)
        .toInstance(configuration)).getInstance(Statechart2TypeTransformation.class);
    SubMachine.SubmachineTypeLibrary submachineLibrary = new SubMachine.SubmachineTypeLibrary();
    ComplexType childType = types.createTypeDescription(childSc);
    // The child type becomes a sub machine by taking the sub machine interface as super type.
    childType.getSuperTypes().add(_typeBuilder._typeSpecifier(submachineLibrary.getSubmachineInterface()));
    EventDefinition childDone = (EventDefinition) find(childSc.getScopes().get(0), "done");
    // childFeature gives null when the type description has no feature of that name.
    Declaration childX = childFeature(childType, "x");
    Declaration childE = childFeature(childType, "e");

    Statechart sc = statechart("Parent");
    InterfaceScope defaultIface = stext.createInterfaceScope();
    EventDefinition start = event(defaultIface, "start", Direction.IN, null);
    VariableDefinition sub = variable(defaultIface, "sub", childType, null);
    sc.getScopes().add(defaultIface);
    InternalScope internal = stext.createInternalScope();
    sc.getScopes().add(internal);
    Region main = region(sc.getRegions(), "main");
    State idle = state(main, "Idle");
    State running = state(main, "Running");
    Transition idleToRunning = transition(idle, running);
    Transition runningToIdle = transition(running, idle);

    // The flow is made after start and sub exist, so both have flow copies. subDone is added to
    // the flow's internal scope only, not to the statechart.
    flow = newFlow(sc);
    // shadow event: a local event mirroring the child's out event "done", traced to the variable
    // and (last) to the child's event
    EventDefinition subDone = stext.createEventDefinition();
    subDone.setName("sub_done");
    subDone.setDirection(Direction.LOCAL);
    _typeBuilder._type(subDone, _typeBuilder._boolean());
    _originTracing.traceOrigin(subDone, flowCopy(sub));
    _originTracing.traceOrigin(subDone, childDone);
    ((Scope) flowCopy(internal)).getDeclarations().add(subDone);

    // the context the parent hands to its sub machine: new SubmachineCtx(machine, nextEvent); the
    // sub machine calls eventRaised, which enables its next event unless the context is doing so
    // already: an event the sub machine raises inside its own cycle (its local event "tick" in an
    // entry action) is taken by that cycle's loop, a nested cycle would react before the state is
    // entered and clear the event
    ComplexType ctx = _typeBuilder._complexType("SubmachineCtx");
    ctx.getSuperTypes().add(_typeBuilder._typeSpecifier(submachineLibrary.getSubmachineContextInterface()));
    // The machine is typed with the Parent flow itself.
    Property machine = _typeBuilder._variable("machine", flow);
    Property nextEvent = _typeBuilder._variable("nextEvent", _typeBuilder._function());
    ctx.getFeatures().add(machine);
    ctx.getFeatures().add(nextEvent);
    Property enabling = _typeBuilder._variable("enabling", _typeBuilder._boolean());
    ctx.getFeatures().add(enabling);
    Operation ctor = _typeBuilder._public(_typeBuilder._op("SubmachineCtx"));
    Parameter machineParam = _typeBuilder._parameter("machine_", flow);
    Parameter nextEventParam = _typeBuilder._parameter("nextEvent_", _typeBuilder._function());
    ctor.getParameters().add(machineParam);
    ctor.getParameters().add(nextEventParam);
    ctor.setImplementation(_expressionBuilder._block(assign(ref(machine), ref(machineParam)),
        assign(ref(nextEvent), ref(nextEventParam))));
    ctx.getFeatures().add(ctor);
    Operation eventRaised = _typeBuilder._public(_typeBuilder._op("eventRaised", _typeBuilder._void()));
    IfExpression notEnabling = ExpressionsFactory.eINSTANCE.createIfExpression();
    UnaryExpression not = ExpressionsFactory.eINSTANCE.createUnaryExpression();
    not.setOperator("!");
    not.setOperand(ref(enabling));
    notEnabling.setCondition(not);
    // enabling is true only while nextEvent runs, so an eventRaised during that call does nothing.
    notEnabling.setThen(_expressionBuilder._block(assign(ref(enabling), bool(true)),
        _expressionBuilder._call(ref(nextEvent), _typeBuilder._function_apply()), assign(ref(enabling), bool(false))));
    eventRaised.setImplementation(_expressionBuilder._block(notEnabling));
    ctx.getFeatures().add(eventRaised);
    flow.getFeatures().add(ctx);

    ExecutionRegion xMain = execRegion(main, "main", 0, null);
    ExecutionState xIdle = execState(idle, "main.Idle", 0);
    ExecutionState xRunning = execState(running, "main.Running", 0);
    // A single region: slot 0 holds Idle or Running.
    flow.setStateVector(vector(0, 1));
    xIdle.getEnterSequences().add(seq("enterSequence", enter(xIdle)));
    // Entering Running raises the child's event e on sub.
    xRunning.setEntryAction(seq("entryAction", exec(raise(_expressionBuilder._dot(ref(sub), childE)))));
    xRunning.getEnterSequences().add(seq("enterSequence", call(xRunning.getEntryAction()), enter(xRunning)));
    xIdle.setExitSequence(seq("exitSequence", exit(xIdle)));
    xRunning.setExitSequence(seq("exitSequence", exit(xRunning)));
    xMain.getEnterSequences().add(seq("enterSequence", call(xIdle.getEnterSequences().get(0))));
    xMain.setExitSequence(seq("exitSequence", stateSwitch(null, 0, caseOf(xIdle, call(xIdle.getExitSequence())),
        caseOf(xRunning, call(xRunning.getExitSequence())))));
    // start sets sub.x to 1, then enters Running.
    Reaction idleTr0 = reaction(xIdle, "tr0", idleToRunning, ref(start), call(xIdle.getExitSequence()),
        exec(assign(_expressionBuilder._dot(ref(sub), childX), _expressionBuilder._integer(1))),
        call(xRunning.getEnterSequences().get(0)));
    // Back to Idle when the child's done arrives through the shadow event.
    Reaction runningTr0 = reaction(xRunning, "tr0", runningToIdle, ref(subDone), call(xRunning.getExitSequence()),
        call(xIdle.getEnterSequences().get(0)));
    Method react = method("react", _typeBuilder._void(),
        stateSwitch(null, 0, caseOf(xIdle, reactions(idleTr0)), caseOf(xRunning, reactions(runningTr0))));
    flow.getFeatures().add(react);
    flow.getFeatures().add(_typeBuilder._public(method("enter", _typeBuilder._void(), seq("enter", call(xMain.getEnterSequences().get(0))))));
    flow.getFeatures().add(_typeBuilder._public(method("exit", _typeBuilder._void(), seq("exit", call(xMain.getExitSequence())))));
    addEventProcessing(List.of(start), List.of(subDone));
    // Parent has no out events, so its runCycle gets no clearing step.
    addRunCycle(react, null, List.of(start), List.of(subDone));
    return flow;
  }

  // ---------------------------------------------------------------------------------------------
  // concept methods
  // ---------------------------------------------------------------------------------------------

  /** The Methods clearing in events and local events (set after a cycle, found by name). */
  protected void addEventProcessing(final List<? extends Declaration> inEvents, final List<? extends Declaration> localEvents) {
    flow.getFeatures().add(method("clearInEvents", _typeBuilder._void(), clears(inEvents)));
    flow.getFeatures().add(method("clearInternalEvents", _typeBuilder._void(), clears(localEvents)));
  }

  /**
   * runCycle: clear the out events, then one micro step per event; the next event comes from the
   * concept element "@nextEvent". Cycle-based flows take at least one micro step, event-driven flows
   * only while events are queued. microStep: react, then clear the in and local events.
   * "stateChanged" (no super steps here) and "triggerWithoutEvent" (event-driven: a micro step
   * without event, then the queued events) complete the concept.
   */
  protected void addRunCycle(final Method react, final Operation clearOutEvents, final List<? extends Declaration> inEvents,
      final List<? extends Declaration> localEvents) {
    // Events are cleared after react, so each event is seen by exactly one micro step.
    Method microStep = method("microStep", _typeBuilder._void(),
        seq("body", exec(call(react)), clears(inEvents), clears(localEvents)));
    flow.getFeatures().add(microStep);
    // The body stays empty: the generator fills "@nextEvent" by name.
    Method nextEvent = method("@nextEvent", _typeBuilder._boolean(), seq("body"));
    flow.getFeatures().add(nextEvent);
    // The check comes after the body, so a cycle-based runCycle always takes at least one micro
    // step.
    DoWhile cycle = sexec.createDoWhile();
    cycle.setBody(exec(call(microStep)));
    cycle.setCheck(check(call(nextEvent)));
    Sequence runCycle = seq("body");
    if (clearOutEvents != null) {
      runCycle.getSteps().add(exec(call(clearOutEvents)));
    }
    if (eventDriven) {
      // Event-driven: the first check runs before any micro step, so nothing happens when no event
      // is queued.
      If hasEvent = sexec.createIf();
      hasEvent.setCheck(check(call(nextEvent)));
      hasEvent.setThenStep(cycle);
      runCycle.getSteps().add(hasEvent);
    } else {
      runCycle.getSteps().add(cycle);
    }
    Method runCycleMethod = _typeBuilder._public(method("runCycle", _typeBuilder._void(), runCycle));
    flow.getFeatures().add(runCycleMethod);
    flow.getFeatures().add(method("stateChanged", _typeBuilder._void(), seq("body")));
    if (eventDriven) {
      Operation trigger = _typeBuilder._public(_typeBuilder._op("triggerWithoutEvent", _typeBuilder._void()));
      // One micro step without an event, then runCycle for the queued events.
      trigger.setImplementation(_expressionBuilder._block(call(microStep), call(runCycleMethod)));
      flow.getFeatures().add(trigger);
    }
  }

  /** A bare event reference as a statement clears that event; a time event's flag is set false. */
  protected Sequence clears(final List<? extends Declaration> events) {
    Sequence s = seq("clear");
    for (Declaration event : events) {
      // A time event is a flag and gets false. Other events are cleared by a bare reference
      // statement. An empty list gives an empty sequence.
      s.getSteps().add(exec(event instanceof TimeEvent ? assign(ref(event), bool(false)) : ref(event)));
    }
    return s;
  }

  // ---------------------------------------------------------------------------------------------
  // statechart (source) elements
  // ---------------------------------------------------------------------------------------------

  protected Statechart statechart(final String name) {
    Statechart sc = SGraphFactory.eINSTANCE.createStatechart();
    sc.setName(name);
    sc.setNamespace(null);
    return sc;
  }

  protected EventDefinition event(final Scope scope, final String name, final Direction direction, final Type type) {
    EventDefinition e = stext.createEventDefinition();
    e.setName(name);
    e.setDirection(direction);
    if (type != null) {
      _typeBuilder._type(e, type);
    }
    scope.getDeclarations().add(e);
    return e;
  }

  protected VariableDefinition variable(final Scope scope, final String name, final Type type, final Expression initialValue) {
    VariableDefinition v = stext.createVariableDefinition();
    v.setName(name);
    _typeBuilder._type(v, type);
    v.setInitialValue(initialValue);
    scope.getDeclarations().add(v);
    return v;
  }

  /** Makes the variable an out variable ("out var"): its changes can be observed from outside. */
  protected VariableDefinition observable(final VariableDefinition v) {
    // The meta feature has the variable's type and is named OutProperty.OBSERVABLE, so OutProperty
    // finds it.
    v.getMetaFeatures().add(_typeBuilder._variable(OutProperty.OBSERVABLE, v.getType()));
    return v;
  }

  protected OperationDefinition operation(final Scope scope, final String name, final Type returnType) {
    OperationDefinition op = stext.createOperationDefinition();
    op.setName(name);
    _typeBuilder._type(op, returnType);
    scope.getDeclarations().add(op);
    return op;
  }

  protected Region region(final List<Region> regions, final String name) {
    Region r = SGraphFactory.eINSTANCE.createRegion();
    r.setName(name);
    regions.add(r);
    return r;
  }

  protected State state(final Region region, final String name) {
    State s = SGraphFactory.eINSTANCE.createState();
    s.setName(name);
    region.getVertices().add(s);
    return s;
  }

  protected Transition transition(final State source, final State target) {
    Transition t = SGraphFactory.eINSTANCE.createTransition();
    t.setTarget(target);
    source.getOutgoingTransitions().add(t);
    return t;
  }

  // ---------------------------------------------------------------------------------------------
  // flow elements
  // ---------------------------------------------------------------------------------------------

  /**
   * The flow of a statechart: named after it, holding copies of its scopes, each traced to the
   * statechart's scope (the generator's named interface members resolve back to it).
   */
  protected ExecutionFlow newFlow(final Statechart sc) {
    ExecutionFlow f = sexec.createExecutionFlow();
    f.setName(sc.getName());
    f.setSourceElement(sc);
    // A new Copier for each flow: flowCopy afterwards maps to this flow's copies only.
    scopeCopies = new EcoreUtil.Copier();
    List<Scope> scopes = new ArrayList<>(scopeCopies.copyAll(sc.getScopes()));
    // copyReferences after copyAll makes references between the copied declarations point to the
    // copies.
    scopeCopies.copyReferences();
    for (Scope scope : sc.getScopes()) {
      // Tracing each copy to its source scope lets the generator's named interface members resolve
      // back to the statechart.
      _originTracing.traceOrigin(flowCopy(scope), scope);
    }
    f.getScopes().addAll(scopes);
    return f;
  }

  /** The flow's copy of a statechart declaration or scope. */
  protected EObject flowCopy(final EObject source) {
    EObject copy = scopeCopies.get(source);
    // Elements that were not copied, such as the child's declarations or elements built for the
    // flow, are returned as they are.
    return copy == null ? source : copy;
  }

  protected StateVector vector(final int offset, final int size) {
    StateVector v = sexec.createStateVector();
    v.setOffset(offset);
    v.setSize(size);
    return v;
  }

  /** A state: one slot of the state vector, traced to its statechart state. */
  protected ExecutionState execState(final State source, final String qualifiedName, final int offset) {
    ExecutionState s = sexec.createExecutionState();
    s.setName(qualifiedName);
    s.setSourceElement(source);
    // A one-slot state vector at offset; all states here use slot 0.
    s.setStateVector(vector(offset, 1));
    _originTracing.traceOrigin(s, source);
    flow.getStates().add(s);
    return s;
  }

  /** A region; historyOffset is its slot in the history vector, or null without history. */
  protected ExecutionRegion execRegion(final Region source, final String qualifiedName, final int offset,
      final Integer historyOffset) {
    ExecutionRegion r = sexec.createExecutionRegion();
    r.setName(qualifiedName);
    r.setSourceElement(source);
    r.setStateVector(vector(offset, 1));
    if (historyOffset != null) {
      r.setHistoryVector(vector(historyOffset, 1));
    }
    _originTracing.traceOrigin(r, source);
    flow.getRegions().add(r);
    return r;
  }

  /** A transition reaction of a state: check (guard) and effect. */
  protected Reaction reaction(final ExecutionState owner, final String name, final Transition source, final Expression condition,
      final Step... effect) {
    Reaction r = sexec.createReaction();
    r.setName(name);
    // Marks the reaction as a transition reaction; its source element is the statechart
    // transition.
    r.setTransition(true);
    r.setSourceElement(source);
    r.setCheck(check(condition));
    r.setEffect(seq("effect", effect));
    owner.getReactions().add(r);
    return r;
  }

  /** if (check) effect else if ... for the reactions in order of priority. */
  protected Step reactions(final Reaction... reactions) {
    Step result = null;
    // Built from last to first so that each If's else holds the next lower priority.
    // reactions(bTr0, b1Tr0) gives if (bTr0) ... else if (b1Tr0) .... No reactions give null.
    for (int i = reactions.length - 1; i >= 0; i--) {
      If step = sexec.createIf();
      CheckRef checkRef = sexec.createCheckRef();
      // The If refers to the reaction's own Check through a CheckRef instead of holding a second
      // Check.
      checkRef.setCheck(reactions[i].getCheck());
      step.setCheck(checkRef);
      step.setThenStep(call(reactions[i].getEffect()));
      step.setElseStep(result);
      result = step;
    }
    return result;
  }

  protected Method method(final String name, final Type returnType, final Step body) {
    Method m = sexec.createMethod();
    m.setName(name);
    _typeBuilder._type(m, returnType);
    m.setBody(body);
    return m;
  }

  protected Sequence seq(final String name, final Step... steps) {
    Sequence s = sexec.createSequence();
    s.setName(name);
    for (Step step : steps) {
      s.getSteps().add(step);
    }
    return s;
  }

  protected Check check(final Expression condition) {
    Check c = sexec.createCheck();
    c.setCondition(condition);
    return c;
  }

  protected Call call(final Step step) {
    Call c = sexec.createCall();
    c.setStep(step);
    return c;
  }

  protected Execution exec(final Expression statement) {
    Execution e = sexec.createExecution();
    e.setStatement(statement);
    return e;
  }

  protected EnterState enter(final ExecutionState state) {
    EnterState e = sexec.createEnterState();
    e.setState(state);
    return e;
  }

  protected ExitState exit(final ExecutionState state) {
    ExitState e = sexec.createExitState();
    e.setState(state);
    return e;
  }

  protected StateCase caseOf(final ExecutionState state, final Step step) {
    StateCase c = sexec.createStateCase();
    c.setState(state);
    c.setStep(step);
    return c;
  }

  /** A switch over the history slot of historyRegion, or else over slot index of the state vector. */
  protected StateSwitch stateSwitch(final ExecutionRegion historyRegion, final int index, final StateCase... cases) {
    StateSwitch s = sexec.createStateSwitch();
    s.setHistoryRegion(historyRegion);
    // index is the state vector slot. With a history region set, the switch reads that region's
    // history slot instead.
    s.setStateConfigurationIdx(index);
    for (StateCase c : cases) {
      s.getCases().add(c);
    }
    return s;
  }

  // ---------------------------------------------------------------------------------------------
  // expressions (references go to the flow's copies of the statechart declarations)
  // ---------------------------------------------------------------------------------------------

  protected Expression ref(final EObject target) {
    return _expressionBuilder._ref(flowCopy(target));
  }

  /**
   * iface.member for a member of a named interface: the member is the flow's copy, the owner refers
   * to the statechart's scope (only declarations are mapped to the flow's copies, scopes are not).
   */
  protected FeatureCall member(final InterfaceScope iface, final Declaration member) {
    return _expressionBuilder._dot(_expressionBuilder._ref(iface), flowCopy(member));
  }

  /** A call of an operation (or Method) with arguments. */
  protected Expression call(final Operation op, final Expression... arguments) {
    return _expressionBuilder._ref(flowCopy(op), arguments);
  }

  protected Expression operationCall(final FeatureCall call) {
    call.setOperationCall(true);
    return call;
  }

  /** Raising an event: the event referenced as a call, its value (if any) as argument. */
  protected Expression raise(final Expression event, final Expression... value) {
    // The event expression must be an ArgumentExpression, as ref and member build; others throw
    // ClassCastException. With no value the event is raised without argument.
    ArgumentExpression raise = (ArgumentExpression) event;
    for (Expression v : value) {
      Argument argument = TypesFactory.eINSTANCE.createArgument();
      argument.setValue(v);
      raise.getArguments().add(argument);
    }
    // The operation call flag turns the event reference into a raise rather than a clearing
    // statement.
    raise.setOperationCall(true);
    return raise;
  }

  protected Expression assign(final Expression target, final Expression value) {
    return _expressionBuilder._assign(target, value);
  }

  protected Expression assign(final Expression target, final AssignmentOperator operator, final Expression value) {
    return _expressionBuilder._assign(target, operator, value);
  }

  protected Expression valueOf(final EventDefinition event) {
    EventValueReferenceExpression value = ExpressionsFactory.eINSTANCE.createEventValueReferenceExpression();
    value.setValue(ref(event));
    return value;
  }

  protected Expression binary(final Expression left, final String operator, final Expression right) {
    BinaryExpression b = ExpressionsFactory.eINSTANCE.createBinaryExpression();
    b.setLeftOperand(left);
    b.setOperator(operator);
    b.setRightOperand(right);
    return b;
  }

  protected Expression and(final Expression left, final Expression right) {
    LogicalAndExpression b = ExpressionsFactory.eINSTANCE.createLogicalAndExpression();
    b.setLeftOperand(left);
    b.setOperator("&&");
    b.setRightOperand(right);
    return b;
  }

  protected Expression bool(final boolean value) {
    BoolLiteral literal = ExpressionsFactory.eINSTANCE.createBoolLiteral();
    literal.setValue(value);
    // The literal is wrapped in a PrimitiveValueExpression, the form the expressions take for
    // values.
    PrimitiveValueExpression e = ExpressionsFactory.eINSTANCE.createPrimitiveValueExpression();
    e.setValue(literal);
    return e;
  }

  protected static Declaration find(final Scope scope, final String name) {
    return find(scope.getDeclarations(), name);
  }

  protected static Declaration find(final List<? extends Declaration> declarations, final String name) {
    // The first declaration with that name, or null when none has it.
    return declarations.stream().filter(d -> name.equals(d.getName())).findFirst().orElse(null);
  }

  protected static Declaration childFeature(final ComplexType type, final String name) {
    return type.getFeatures().stream().filter(d -> name.equals(d.getName())).findFirst().orElse(null);
  }
}
