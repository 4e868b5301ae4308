// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.extensions;

/*
 * How the host builds a flow (the conventions the concept helpers rely on)
 *
 * - Concept operations are held in ExecutionFlow.getFeatures() and found by name (first feature of
 *   that name, remembered per flow on first lookup, so later calls give the same instance even
 *   after the generator moved it into the C# class):
 *     Method "runCycle" (run cycle), Method "microStep", Method "runSubmachineCycle",
 *     Method "stateChanged" (its body is the super-step code emitted after every EnterState),
 *     Methods "swapIncomingEvents", "clearInEvents", "swapInternalEvents", "clearInternalEvents",
 *     "clearCurrentInEvents" (event processing),
 *     Operation (not Method) "triggerWithoutEvent" with a BlockExpression implementation,
 *     Operation "init" with a BlockExpression implementation (init hook; created empty when missing),
 *     Operation "onUpdateState" (optional hook),
 *     Method "@nextEvent" (string literal name; concept element referenced from the run cycle).
 *   Other Methods of the flow's features are emitted as flow methods; Methods named "react" are
 *   the react methods.
 * - Concept types are shared library instances: a Part typed PropertyBinder.binderType() is a binder
 *   part; the submachine context type is the flow's ComplexType feature whose supertypes include
 *   SubmachineTypeLibrary.getSubmachineContextInterface(); the flow's Property typed with that
 *   interface is the submachine context member (the flow then applies the submachine concept); a
 *   child statechart runs as submachine when its type description has getSubmachineInterface() among
 *   its supertypes; a Property typed LoggerTypeLibrary.getLoggerType() means debug execution.
 * - Functions are the steps held by states, regions and reactions: Reaction.check (not a CheckRef),
 *   Reaction.effect, ExecutionState.entryAction/exitAction/enterSequences/exitSequence/reactSequence,
 *   ExecutionRegion.enterSequences/exitSequence. Time events are ExecutionFlow.getTimeEvents().
 * - Events: EventDefinitions in the flow's scopes; direction IN/OUT, LOCAL (default) is a local event.
 *   A shadow event is a local EventDefinition of an InternalScope traced (OriginTracing) to the
 *   child-statechart VariableDefinition and to the child's out EventDefinition; originEvent is the
 *   traced EventDefinition.
 * - Trace steps are added only with tracing on: TraceStateEntered in a state's enter sequences (after
 *   its entry action), TraceStateExited at the end of its exit sequence, TraceReactionWillFire first
 *   in a reaction's effect, TraceBeginRunCycle/TraceEndRunCycle first and last in "runCycle".
 * - The flow's sourceElement is its Statechart. Event-driven or cycle-based comes from IFlowConfiguration.
 */

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

@Singleton
public class SExecExtensions {
  @Inject protected OriginTracing originTracing;

  private final Map<ExecutionFlow, Map<String, Declaration>> conceptFeatures = new HashMap<>();
  private final Map<EObject, ExecutionFlow> ownerFlows = new HashMap<>();

  /** The flow feature of that name (see the conventions above), the same instance wherever it was moved. */
  public Declaration conceptFeature(ExecutionFlow flow, String name) {
    if (flow == null) {
      return null;
    }
    Map<String, Declaration> known = conceptFeatures.computeIfAbsent(flow, f -> new LinkedHashMap<>());
    if (!known.containsKey(name)) {
      for (Declaration d : flow.getFeatures()) {
        ownerFlows.put(d, flow);
        if (d.getName() != null) {
          known.putIfAbsent(d.getName(), d);
        }
      }
    }
    return known.get(name);
  }

  /** Adds a concept feature the flow lacks (e.g. the init hook) and remembers it. */
  public void addConceptFeature(ExecutionFlow flow, Declaration feature) {
    flow.getFeatures().add(feature);
    conceptFeature(flow, feature.getName());
    conceptFeatures.get(flow).put(feature.getName(), feature);
    ownerFlows.put(feature, flow);
  }

  public Scope scope(EObject it) {
    for (EObject e = it; e != null; e = e.eContainer()) {
      if (e instanceof Scope) {
        return (Scope) e;
      }
    }
    // an operation generated for a scope's operation (e.g. in a callback interface) maps back through its origin
    if (it instanceof Operation && originTracing.origin(it) instanceof Operation) {
      return scope((EObject) originTracing.origin(it));
    }
    return null;
  }

  public ExecutionFlow flow(EObject it) {
    for (EObject e = it; e != null; e = e.eContainer()) {
      if (e instanceof ExecutionFlow) {
        return (ExecutionFlow) e;
      }
      ExecutionFlow owner = ownerFlows.get(e);
      if (owner != null) {
        return owner;
      }
    }
    return null;
  }

  public EObject flowOrStatechart(EObject it) {
    for (EObject e = it; e != null; e = e.eContainer()) {
      if (e instanceof ExecutionFlow || e instanceof Statechart) {
        return e;
      }
    }
    return null;
  }

  /** An event carrying a value (a non-void type); other declarations, e.g. the trace event member, have none. */
  public boolean hasValue(EObject it) {
    if (!(it instanceof Event)) {
      return false;
    }
    Type type = ((TypedDeclaration) it).getType();
    return type != null && !"void".equals(type.getName());
  }

  public boolean hasMetaValue(TypedDeclaration it) {
    return !Iterables.isEmpty(Iterables.filter(it.getMetaFeatures(), Property.class));
  }

  public boolean isInNamedInterface(EObject it) {
    for (EObject e = it; e != null; e = e.eContainer()) {
      if (e instanceof Scope) {
        return isNamedScope((Scope) e);
      }
    }
    return false;
  }

  public boolean isNamedScope(Scope it) {
    if (!(it instanceof InterfaceScope)) {
      return false;
    }
    String name = ((InterfaceScope) it).getName();
    return name != null && !name.isEmpty();
  }

  public boolean isLocalEvent(Event it) {
    return it instanceof EventDefinition && ((EventDefinition) it).getDirection() == Direction.LOCAL;
  }

  public boolean isInEvent(Event it) {
    return it instanceof EventDefinition && ((EventDefinition) it).getDirection() == Direction.IN;
  }

  public boolean isOutEvent(Event it) {
    return it instanceof EventDefinition && ((EventDefinition) it).getDirection() == Direction.OUT;
  }

  public boolean exists(Object it) {
    return it != null;
  }

  public Statechart statechart(ExecutionFlow it) {
    return it.getSourceElement() instanceof Statechart ? (Statechart) it.getSourceElement() : null;
  }

  public boolean isTimed(ExecutionFlow it) {
    return !it.getTimeEvents().isEmpty();
  }

  public List<TimeEvent> getTimeEvents(ExecutionFlow it) {
    return it.getTimeEvents();
  }

  public int statevectorFirstPosition(ExecutionState it) {
    return it.getStateVector().getOffset();
  }

  public int statevectorLastPosition(ExecutionState it) {
    return it.getStateVector().getOffset() + it.getStateVector().getSize() - 1;
  }

  public Iterable<EventDefinition> getEventDefinitions(Scope it) {
    return Iterables.filter(it.getDeclarations(), EventDefinition.class);
  }

  public Iterable<EventDefinition> getLocalEvents(ExecutionFlow it) {
    List<EventDefinition> result = new ArrayList<>();
    for (Scope s : it.getScopes()) {
      for (EventDefinition e : getEventDefinitions(s)) {
        if (isLocalEvent(e)) {
          result.add(e);
        }
      }
    }
    return result;
  }

  public CharSequence scopeDescription(Scope it) {
    if (isNamedScope(it)) {
      return "interface '" + ((InterfaceScope) it).getName() + "'";
    }
    return it instanceof InternalScope ? "internal scope" : "default interface scope";
  }

  public Iterable<Step> checkFunctions(ExecutionFlow it) {
    return reactionSteps(it, r -> r.getCheck() instanceof CheckRef ? null : r.getCheck());
  }

  public Iterable<Step> effectFunctions(ExecutionFlow it) {
    return reactionSteps(it, Reaction::getEffect);
  }

  public Iterable<Step> entryActionFunctions(ExecutionFlow it) {
    return stateSteps(it, s -> opt(s.getEntryAction()), null);
  }

  public Iterable<Step> exitActionFunctions(ExecutionFlow it) {
    return stateSteps(it, s -> opt(s.getExitAction()), null);
  }

  public Iterable<Step> enterSequenceFunctions(ExecutionFlow it) {
    return stateSteps(it, ExecutionState::getEnterSequences, ExecutionRegion::getEnterSequences);
  }

  public Iterable<Step> exitSequenceFunctions(ExecutionFlow it) {
    return stateSteps(it, s -> opt(s.getExitSequence()), r -> opt(r.getExitSequence()));
  }

  public Iterable<Step> reactFunctions(ExecutionFlow it) {
    return stateSteps(it, s -> opt(s.getReactSequence()), null);
  }

  public Iterable<Method> reactMethods(ExecutionFlow it) {
    return Iterables.filter(Iterables.filter(it.getFeatures(), Method.class), m -> "react".equals(m.getName()));
  }

  /** The flow's own Methods, without the react methods and the concept elements inlined elsewhere. */
  public Iterable<Method> methods(ExecutionFlow it) {
    return Iterables.filter(Iterables.filter(it.getFeatures(), Method.class),
        m -> !"react".equals(m.getName()) && !"stateChanged".equals(m.getName())
            && !(m.getName() != null && m.getName().startsWith("@")));
  }

  private static List<Step> opt(Step s) {
    return s == null ? List.of() : List.of(s);
  }

  private List<Step> reactionSteps(ExecutionFlow flow, Function<Reaction, Step> step) {
    List<Step> result = new ArrayList<>();
    for (Reaction r : IteratorExtensions.toIterable(Iterators.filter(flow.eAllContents(), Reaction.class))) {
      Step s = step.apply(r);
      if (s != null) {
        result.add(s);
      }
    }
    return result;
  }

  /** Steps of the flow's states (and regions) in model order. */
  private List<Step> stateSteps(ExecutionFlow flow, Function<ExecutionState, List<? extends Step>> ofState,
      Function<ExecutionRegion, List<? extends Step>> ofRegion) {
    List<Step> result = new ArrayList<>();
    for (EObject e : IteratorExtensions.toIterable(flow.eAllContents())) {
      if (e instanceof ExecutionState) {
        result.addAll(ofState.apply((ExecutionState) e));
      } else if (e instanceof ExecutionRegion && ofRegion != null) {
        result.addAll(ofRegion.apply((ExecutionRegion) e));
      }
    }
    return result;
  }
}
