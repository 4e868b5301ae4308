// Stand-in for the statechart framework's class EventMembers (not the framework's code).
package com.syvilia.sct.generator.core.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;
import java.util.HashMap;
import java.util.Map;

/**
 * The raised flag ("<name>Raised", bool) and value member ("<name>Value", the event's type) of an
 * event, created once per event, and for events of a flow added to their scope class. The flag is
 * traced to the event (so references to the event are moved to it); the value member is not, so a
 * reference to the value member stays one.
 */
@Singleton
public class EventMembers {
  @Inject
  protected TypeBuilder typeBuilder;

  @Inject
  protected OriginTracing originTracing;

  @Inject
  protected SExecExtensions sexec;

  @Inject
  protected INamingService namingService;

  @Inject
  protected StatemachineClass statemachineClass;

  @Inject
  protected NamedInterfaceClasses namedInterfaceClasses;

  private final Map<TypedDeclaration, Property> flags = new HashMap<>();
  private final Map<TypedDeclaration, Property> values = new HashMap<>();

  public Property defineEventRaisedFlag(TypedDeclaration e) {
    if (!flags.containsKey(e)) {
      Property flag = member(e, "Raised", typeBuilder._boolean());
      originTracing.traceOrigin(flag, e);
      flags.put(e, flag);
    }
    return flags.get(e);
  }

  public Property defineEventValueMember(TypedDeclaration e) {
    if (!values.containsKey(e)) {
      values.put(e, member(e, "Value", e.getType()));
    }
    return values.get(e);
  }

  /** The raised flag defined for e, or null. */
  public Property eventRaisedFlagType(TypedDeclaration e) {
    return flags.get(e);
  }

  /** The value member defined for e, or null. */
  public Property eventValueMemberType(TypedDeclaration e) {
    return values.get(e);
  }

  private Property member(TypedDeclaration e, String suffix, Type type) {
    Property p = typeBuilder._variable(namingService.asIdentifier(e.getName()) + suffix, type);
    typeBuilder._private(p);
    if (sexec.flow(e) != null) {
      Scope scope = sexec.scope(e);
      ComplexType owner = scope != null ? namedInterfaceClasses.scopeClass(scope) : statemachineClass.stateMachineClass(e);
      owner.getFeatures().add(p);
    }
    return p;
  }
}
