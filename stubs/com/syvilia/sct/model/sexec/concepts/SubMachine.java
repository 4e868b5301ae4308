// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import java.util.HashMap;
import java.util.Map;

/**
 * Sub machines. A flow runs as a sub machine when it holds a Property typed with the submachine context
 * interface (its context member). A parent flow of sub machines holds a ComplexType whose supertypes
 * include that interface (its context type). Both are remembered per flow on first lookup.
 */
@Singleton
public class SubMachine {
  @Inject protected SExecExtensions sexec;
  @Inject protected SubmachineTypeLibrary library;
  @Inject protected OriginTracing originTracing;

  private final Map<ExecutionFlow, ComplexType> contextTypes = new HashMap<>();
  private final Map<ExecutionFlow, Property> contextMembers = new HashMap<>();

  public boolean appliesSubMachine(Object it) {
    if (it instanceof ExecutionFlow) {
      return getSubmachineContextMember((ExecutionFlow) it) != null;
    }
    Object type = it instanceof TypedDeclaration ? ((TypedDeclaration) it).getType() : it;
    return type instanceof ComplexType && hasSuperType((ComplexType) type, library.getSubmachineInterface());
  }

  public ComplexType submachineContextType(ExecutionFlow flow) {
    ComplexType known = contextTypes.get(flow);
    if (known == null) {
      for (Declaration d : flow.getFeatures()) {
        if (d instanceof ComplexType && hasSuperType((ComplexType) d, library.getSubmachineContextInterface())) {
          known = (ComplexType) d;
          contextTypes.put(flow, known);
          break;
        }
      }
    }
    return known;
  }

  public Operation getRunSubmachineCycle(ExecutionFlow flow) {
    Declaration d = sexec.conceptFeature(flow, "runSubmachineCycle");
    return d instanceof Method ? (Method) d : null;
  }

  public Property getSubmachineContextMember(ExecutionFlow flow) {
    Property known = contextMembers.get(flow);
    if (known == null) {
      for (Declaration d : flow.getFeatures()) {
        if (d instanceof Property && ((Property) d).getType() == library.getSubmachineContextInterface()) {
          known = (Property) d;
          contextMembers.put(flow, known);
          break;
        }
      }
    }
    return known;
  }

  /** The context operation to call when an event was raised, in the given context type (or its C# declaration). */
  public Operation eventRaised(Type contextType) {
    Operation libraryOp = library.eventRaised;
    if (contextType instanceof ComplexType && contextType != library.getSubmachineContextInterface()) {
      for (Declaration d : ((ComplexType) contextType).getFeatures()) {
        if (d instanceof Operation && (originTracing.origin(d) == libraryOp || "eventRaised".equalsIgnoreCase(d.getName()))) {
          return (Operation) d;
        }
      }
    }
    return libraryOp;
  }

  private static boolean hasSuperType(ComplexType type, Type superType) {
    for (TypeSpecifier ts : type.getSuperTypes()) {
      if (ts.getType() == superType) {
        return true;
      }
    }
    return false;
  }

  /** The shared library interfaces of the sub machine concept. */
  @Singleton
  public static class SubmachineTypeLibrary {
    private static ComplexType submachineInterface;
    private static ComplexType submachineContextInterface;
    private static Operation eventRaisedOp;

    final Operation eventRaised;

    public SubmachineTypeLibrary() {
      synchronized (SubmachineTypeLibrary.class) {
        if (submachineInterface == null) {
          TypeBuilder b = new TypeBuilder();
          submachineContextInterface = b._complexType("SubmachineContext");
          eventRaisedOp = b._op("eventRaised", b._void());
          submachineContextInterface.getFeatures().add(eventRaisedOp);
          submachineInterface = b._complexType("SubStatemachine");
          Operation setContext = b._op("setSubmachineContext", b._void());
          setContext.getParameters().add(b._parameter("context", submachineContextInterface));
          submachineInterface.getFeatures().add(setContext);
          submachineInterface.getFeatures().add(b._op("enableNextEvent", b._void()));
        }
        eventRaised = eventRaisedOp;
      }
    }

    public ComplexType getSubmachineContextInterface() {
      return submachineContextInterface;
    }

    public ComplexType getSubmachineInterface() {
      return submachineInterface;
    }
  }
}
