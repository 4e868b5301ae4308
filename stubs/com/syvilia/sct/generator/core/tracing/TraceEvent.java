// Stand-in for the statechart framework's class TraceEvent (not the framework's code).
package com.syvilia.sct.generator.core.tracing;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The trace event kinds (enum TraceEventType) and, per state machine, the enum of its traceable
 * features (properties and events of its scopes).
 */
public class TraceEvent {
  /** Trace kind (enumerator of traceEventType()) by EClass name of the traced element, plus the enter/exit keys. */
  public static Map<String, String> TRACE_EVENT_TYPE_MAP = new LinkedHashMap<>();

  static {
    TRACE_EVENT_TYPE_MAP.put("traceEnterCode", "MachineEnter");
    TRACE_EVENT_TYPE_MAP.put("traceExitCode", "MachineExit");
    TRACE_EVENT_TYPE_MAP.put("TraceBeginRunCycle", "RunCycleBegin");
    TRACE_EVENT_TYPE_MAP.put("TraceEndRunCycle", "RunCycleEnd");
    TRACE_EVENT_TYPE_MAP.put("TraceStateEntered", "StateEntered");
    TRACE_EVENT_TYPE_MAP.put("TraceStateExited", "StateExited");
    TRACE_EVENT_TYPE_MAP.put("TraceReactionWillFire", "TransitionFired");
    TRACE_EVENT_TYPE_MAP.put("ScheduleTimeEvent", "TimerScheduled");
    TRACE_EVENT_TYPE_MAP.put("UnscheduleTimeEvent", "TimerUnscheduled");
    TRACE_EVENT_TYPE_MAP.put("EventDefinition", "EventRaised");
    TRACE_EVENT_TYPE_MAP.put("Event", "EventRaised");
    TRACE_EVENT_TYPE_MAP.put("VariableDefinition", "ValueChanged");
    TRACE_EVENT_TYPE_MAP.put("Property", "ValueChanged");
    TRACE_EVENT_TYPE_MAP.put("Part", "ValueChanged");
  }

  public static final String TRACE_EVENT_TYPE = "TraceEventType";
  public static final String FEATURE = "Feature";

  @Inject @Extension protected TypeBuilder _typeBuilder;
  @Inject @Extension protected GeneratorAssignment _generatorAssignment;
  @Inject @Extension protected StatemachineClass _statemachineClass;
  @Inject @Extension protected OriginTracing _originTracing;
  @Inject @Extension protected SExecExtensions _sExecExtensions;
  @Inject @Extension protected INamingService _iNamingService;

  protected TypesFactory tFactory = TypesFactory.eINSTANCE;

  private EnumerationType traceEventType;
  private final Map<ComplexType, EnumerationType> features = new HashMap<>();

  public EnumerationType traceEventType() {
    if (traceEventType == null) {
      traceEventType = enumeration(TRACE_EVENT_TYPE);
      for (String kind : new LinkedHashSet<>(TRACE_EVENT_TYPE_MAP.values())) {
        enumerator(traceEventType, kind);
      }
    }
    return traceEventType;
  }

  /** The feature enum of the state machine of a flow or state machine class, one per machine. */
  public EnumerationType traceEventFeature(ComplexType flowOrClass) {
    ComplexType cls = _statemachineClass.stateMachineClass(flowOrClass);
    EnumerationType e = features.get(cls);
    if (e == null) {
      e = enumeration(FEATURE);
      features.put(cls, e);
      ExecutionFlow flow = _statemachineClass.flowOf(cls);
      if (flow != null) {
        for (Scope scope : flow.getScopes()) {
          for (Declaration d : scope.getDeclarations()) {
            if (d instanceof Property || d instanceof Event) {
              enumerator(e, featureEnumMemberName(d));
            }
          }
        }
      }
    }
    return e;
  }

  /**
   * The enumerator name of a property or event in its machine's feature enum: the model element it
   * comes from, prefixed by its named interface, e.g. User_Speed. The enum holds the declarations of
   * the flow's scopes only; members the generator adds (e.g. raised flags) are no features.
   */
  public String featureEnumMemberName(Declaration it) {
    Object source = _originTracing.originSource(it);
    Declaration d = source instanceof Declaration decl ? decl : it;
    Scope scope = _sExecExtensions.scope(d);
    String prefix = scope instanceof InterfaceScope i && i.getName() != null && !i.getName().isEmpty()
        ? StringExtensions.toFirstUpper(_iNamingService.asIdentifier(i.getName())) + "_" : "";
    return prefix + StringExtensions.toFirstUpper(_iNamingService.asIdentifier(d.getName()));
  }

  private EnumerationType enumeration(String name) {
    EnumerationType e = tFactory.createEnumerationType();
    e.setName(name);
    _typeBuilder._public(e);
    _generatorAssignment.generateDefinitionWith(e, () -> StateEnum.enumDefinition(e));
    return e;
  }

  private static void enumerator(EnumerationType e, String name) {
    Enumerator en = TypesFactory.eINSTANCE.createEnumerator();
    en.setName(name);
    e.getEnumerator().add(en);
  }
}
