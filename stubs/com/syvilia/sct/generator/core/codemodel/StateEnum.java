// Stand-in for the statechart framework's class StateEnum (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Statechart;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.emf.ecore.EObject;

/**
 * The state enumeration of a flow: a "no state" enumerator first, then one enumerator per execution
 * state, named by its short name and traced to the state. The enum is traced to the statechart.
 */
@Singleton
public class StateEnum {
  public static final String ENUM_NAME = "State";
  public static final String NO_STATE = "NullState";

  @Inject
  protected StatemachineClass statemachineClass;

  @Inject
  protected INamingService namingService;

  @Inject
  protected SExecExtensions sexec;

  @Inject
  protected OriginTracing originTracing;

  @Inject
  protected GeneratorAssignment generatorAssignment;

  private final Map<ExecutionFlow, EnumerationType> enums = new LinkedHashMap<>();

  /** Adds the state enum as the first feature of the class, so it is its first enumeration type. */
  public void defineStateEnum(ExecutionFlow flow, ComplexType stmClass) {
    EnumerationType e = stateEnum(flow);
    if (e.eContainer() != stmClass) {
      stmClass.getFeatures().add(0, e);
    }
  }

  /** The state enum for a flow, its state machine class or its statechart. */
  public EnumerationType stateEnum(EObject element) {
    ExecutionFlow flow = null;
    if (element instanceof ExecutionFlow f) {
      flow = f;
    } else if (element instanceof Statechart) {
      ComplexType cls = statemachineClass.stateMachineClass(element);
      flow = cls == null ? null : statemachineClass.flowOf(cls);
    } else if (element instanceof ComplexType c) {
      flow = statemachineClass.flowOf(c);
    }
    return flow == null ? null : enumOf(flow);
  }

  /** The enumerator of a state, given its execution state or its statechart (sgraph) state. */
  public Enumerator enumerator(EObject state) {
    if (state instanceof ExecutionState es) {
      ExecutionFlow flow = sexec.flow(es);
      if (flow != null) {
        enumOf(flow);
      }
    }
    for (EnumerationType e : enums.values()) {
      for (Enumerator en : e.getEnumerator()) {
        Object origin = originTracing.origin(en);
        if (origin == state || origin instanceof ExecutionState es && es.getSourceElement() == state) {
          return en;
        }
      }
    }
    return null;
  }

  public Enumerator noStateEnumerator(ExecutionFlow flow) {
    return enumOf(flow).getEnumerator().get(0);
  }

  /** C# text of an enumeration: "public enum Name { A, B }" over several lines, read when generated. */
  public static CharSequence enumDefinition(EnumerationType e) {
    StringBuilder b = new StringBuilder("public enum ").append(e.getName()).append("\n{\n");
    for (Enumerator en : e.getEnumerator()) {
      b.append('\t').append(en.getName()).append(",\n");
    }
    return b.append("}\n");
  }

  private synchronized EnumerationType enumOf(ExecutionFlow flow) {
    EnumerationType known = enums.get(flow);
    if (known != null) {
      return known;
    }
    EnumerationType e = TypesFactory.eINSTANCE.createEnumerationType();
    e.setName(ENUM_NAME);
    enums.put(flow, e);
    generatorAssignment.generateDefinitionWith(e, () -> enumDefinition(e));
    originTracing.traceOrigin(e, sexec.statechart(flow));
    Enumerator none = TypesFactory.eINSTANCE.createEnumerator();
    none.setName(NO_STATE);
    e.getEnumerator().add(none);
    originTracing.traceOrigin(none, flow);
    Iterators.filter(flow.eAllContents(), ExecutionState.class).forEachRemaining(s -> {
      Enumerator en = TypesFactory.eINSTANCE.createEnumerator();
      en.setName(namingService.getShortName(s));
      e.getEnumerator().add(en);
      originTracing.traceOrigin(en, s);
    });
    return e;
  }
}
