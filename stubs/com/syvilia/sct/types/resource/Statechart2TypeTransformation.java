// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.types.resource;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.types.lib.StatechartLibrary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.emf.ecore.EObject;

/**
 * The type description of a statechart: a ComplexType named after it (traced to it), whose first
 * supertype is the library execution type, holding copies of the events and variables of its unnamed
 * interface, one nested type per named interface, and the state enumeration (traced to the statechart,
 * its enumerators to the states).
 */
@Singleton
public class Statechart2TypeTransformation {
  /** Marks the generated named-interface implementation classes. */
  public static final String NAMED_IFACE_CLASS = "__named_iface_class__";
  static final String STATECHART_TYPE = "__statechart_type__";
  static final String NAMED_IFACE = "__named_iface__";
  static final String CHILD_STATECHART = "__child_statechart__";

  @Inject protected TypeBuilder typeBuilder;
  @Inject protected OriginTracing originTracing;
  @Inject protected StatechartLibrary lib;
  @Inject protected IFlowConfiguration configuration;

  private final Map<Statechart, ComplexType> descriptions = new HashMap<>();

  public ComplexType createTypeDescription(Statechart sc) {
    ComplexType known = descriptions.get(sc);
    if (known != null) {
      return known;
    }
    ComplexType type = typeBuilder._complexType(sc.getName());
    typeBuilder._annotate(type, STATECHART_TYPE);
    originTracing.traceOrigin(type, sc);
    ComplexType base = configuration.isEventDriven() ? lib.getEventDriven()
        : configuration.isCycleBased() ? lib.getCycleBased() : lib.getStatemachine();
    type.getSuperTypes().add(typeBuilder._typeSpecifier(base));
    for (Scope scope : sc.getScopes()) {
      if (!(scope instanceof InterfaceScope)) {
        continue;
      }
      ComplexType target = type;
      String name = ((InterfaceScope) scope).getName();
      if (name != null && !name.isEmpty()) {
        target = typeBuilder._complexType(name);
        typeBuilder._annotate(target, NAMED_IFACE);
        originTracing.traceOrigin(target, scope);
        type.getFeatures().add(target);
      }
      for (Declaration d : scope.getDeclarations()) {
        if (d instanceof EventDefinition || d instanceof Property) {
          Declaration copy = typeBuilder.copy(d);
          originTracing.traceOrigin(copy, d);
          target.getFeatures().add(copy);
        }
      }
    }
    EnumerationType states = TypesFactory.eINSTANCE.createEnumerationType();
    states.setName(sc.getName() + "States");
    originTracing.traceOrigin(states, sc);
    addStates(states, sc.getRegions(), "");
    type.getFeatures().add(states);
    descriptions.put(sc, type);
    return type;
  }

  private void addStates(EnumerationType states, List<Region> regions, String prefix) {
    for (Region r : regions) {
      for (Vertex v : r.getVertices()) {
        if (v instanceof RegularState) {
          Enumerator e = TypesFactory.eINSTANCE.createEnumerator();
          e.setName(prefix + r.getName() + "_" + v.getName());
          originTracing.traceOrigin(e, v);
          states.getEnumerator().add(e);
          if (v instanceof State) {
            addStates(states, ((State) v).getRegions(), e.getName() + "_");
          }
        }
      }
    }
  }

  public ComplexType statechartType(Statechart sc) {
    return descriptions.get(sc);
  }

  /** A statechart type description, or a declaration typed with one. */
  public boolean isStatechartType(EObject it) {
    if (it instanceof TypedDeclaration) {
      return isStatechartType(((TypedDeclaration) it).getType());
    }
    return it instanceof ComplexType && annotated((ComplexType) it, STATECHART_TYPE);
  }

  public boolean isNamedIface(EObject it) {
    return it instanceof ComplexType && annotated((ComplexType) it, NAMED_IFACE);
  }

  /** Whether it lives in a named-interface class (or a named interface of a statechart type). */
  public boolean isInNamedIface(EObject it) {
    for (EObject e = it == null ? null : it.eContainer(); e != null; e = e.eContainer()) {
      if (e instanceof ComplexType && (annotated((ComplexType) e, NAMED_IFACE_CLASS) || isNamedIface(e))) {
        return true;
      }
    }
    return false;
  }

  public boolean isChildStatechart(EObject it) {
    return it instanceof ComplexType && (annotated((ComplexType) it, CHILD_STATECHART) || isStatechartType(it));
  }

  private static boolean annotated(Declaration d, String name) {
    return d.getAnnotations().stream().anyMatch(a -> name.equals(a.getName()));
  }

}
