// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph.util;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;
import java.util.LinkedHashSet;
import java.util.Set;
import org.eclipse.emf.ecore.EObject;

/** Statechart lookups for types and elements. */
@Singleton
public class StatechartUtil {
  @Inject protected Statechart2TypeTransformation statechart2Type;
  @Inject protected OriginTracing originTracing;

  /** The statecharts whose type descriptions type declarations in the element (e.g. child statechart variables). */
  public Iterable<Statechart> referencedStatecharts(EObject element) {
    Set<Statechart> result = new LinkedHashSet<>();
    Iterators.filter(element.eAllContents(), TypedDeclaration.class).forEachRemaining(d -> {
      if (statechart2Type.isStatechartType(d.getType())) {
        Statechart sc = getOriginStatechart(d.getType());
        if (sc != null) {
          result.add(sc);
        }
      }
    });
    return result;
  }

  /** Whether the type is declared in a statechart (or in the flow of one). */
  public boolean isOriginStatechart(Type type) {
    return type != null && declaringStatechart(type.eContainer()) != null;
  }

  /** The statechart of a flow or of a statechart type description, or the statechart declaring the type. */
  public Statechart getOriginStatechart(Type type) {
    if (type == null) {
      return null;
    }
    Statechart declaring = declaringStatechart(type);
    if (declaring == null && statechart2Type.isStatechartType(type) && originTracing.origin(type) instanceof Statechart) {
      return (Statechart) originTracing.origin(type);
    }
    return declaring;
  }

  private Statechart declaringStatechart(EObject start) {
    for (EObject e = start; e != null; e = e.eContainer()) {
      if (e instanceof Statechart) {
        return (Statechart) e;
      }
      if (e instanceof ExecutionFlow) {
        EObject source = ((ExecutionFlow) e).getSourceElement();
        return source instanceof Statechart ? (Statechart) source : null;
      }
    }
    return null;
  }
}
