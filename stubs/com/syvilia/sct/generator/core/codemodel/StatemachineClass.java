// Stand-in for the statechart framework's class StatemachineClass (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Statechart;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/** One state machine class per flow, created on first request and shared by every user. */
@Singleton
public class StatemachineClass {
  @Inject
  protected INamingService namingService;

  @Inject
  protected SExecExtensions sexec;

  @Inject
  protected OriginTracing originTracing;

  private final Map<ExecutionFlow, ComplexType> classes = new LinkedHashMap<>();

  private final Map<Statechart, ComplexType> references = new LinkedHashMap<>();

  /**
   * The class of a flow; for an element of a flow or of a class tree the enclosing flow's class;
   * for a statechart, an element of one (or a type traced to one) the class of the flow generated
   * from it, or a reference to the class of a statechart generated in another run; else null.
   */
  public ComplexType stateMachineClass(EObject element) {
    for (EObject e = element; e != null; e = e.eContainer()) {
      if (classes.containsValue(e)) {
        return (ComplexType) e;
      }
      if (e instanceof ExecutionFlow flow) {
        return classOf(flow);
      }
    }
    if (element == null) {
      return null;
    }
    Object source = EcoreUtil2.getContainerOfType(element, Statechart.class);
    if (source == null) {
      source = originTracing.originSource(element);
    }
    if (source instanceof Statechart) {
      for (ExecutionFlow flow : classes.keySet()) {
        if (sexec.statechart(flow) == source) {
          return classes.get(flow);
        }
      }
      // a statechart generated in another run (e.g. a child statechart's type description):
      // a reference to its class, named as its flow's class would be
      return references.computeIfAbsent((Statechart) source, sc -> {
        ComplexType c = TypesFactory.eINSTANCE.createComplexType();
        c.setName(StringExtensions.toFirstUpper(namingService.asIdentifier(sc.getName())));
        originTracing.traceOrigin(c, sc);
        return c;
      });
    }
    return null;
  }

  public boolean isStatemachineClass(EObject element) {
    return element != null && classes.containsValue(element);
  }

  /** The flow a state machine class was made for, or null. */
  public ExecutionFlow flowOf(ComplexType cls) {
    for (Map.Entry<ExecutionFlow, ComplexType> e : classes.entrySet()) {
      if (e.getValue() == cls) {
        return e.getKey();
      }
    }
    return null;
  }

  private synchronized ComplexType classOf(ExecutionFlow flow) {
    return classes.computeIfAbsent(flow, f -> {
      ComplexType c = TypesFactory.eINSTANCE.createComplexType();
      c.setName(StringExtensions.toFirstUpper(namingService.asIdentifier(f.getName())));
      return c;
    });
  }
}
