// Stand-in for the statechart framework's class InterfaceContext (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;

/**
 * The parent reference of a named interface class: a field "parent" holding the state machine and
 * a constructor taking it, so the state machine creates the class with new X(this).
 */
@Singleton
public class InterfaceContext {
  public static final String PARENT = "parent";

  @Inject
  protected StatemachineClass statemachineClass;

  @Inject
  protected Provider<NamedInterfaceClasses> namedInterfaceClasses;

  @Inject
  protected SExecExtensions sexec;

  @Inject
  protected TypeBuilder typeBuilder;

  @Inject
  protected GeneratorAssignment generatorAssignment;

  public void ifaceConstructor(ComplexType nic) {
    if (parentForIface(nic) != null) {
      return;
    }
    ComplexType stm = statemachineClass.stateMachineClass(nic);
    Property parent = typeBuilder._variable(PARENT, stm);
    typeBuilder._private(parent);
    typeBuilder._synthetic(parent);
    generatorAssignment.generateDeclarationWith(parent,
        () -> "private readonly " + statemachineClass.stateMachineClass(nic).getName() + " " + PARENT + ";");
    nic.getFeatures().add(parent);
    Operation constructor = typeBuilder._op(nic.getName());
    typeBuilder._public(constructor);
    typeBuilder._param(constructor, PARENT, typeBuilder._typeSpecifier(stm));
    // like the state machine's constructor it vouches for the required members (e.g. the operation
    // callback, set later by the user), so new X(this) compiles
    generatorAssignment.generateDefinitionWith(constructor, () -> "[System.Diagnostics.CodeAnalysis.SetsRequiredMembers]\npublic " + nic.getName() + "("
        + statemachineClass.stateMachineClass(nic).getName() + " " + PARENT + ")\n{\n\tthis." + PARENT + " = "
        + PARENT + ";\n}\n");
    nic.getFeatures().add(constructor);
  }

  /** True when e lives in a named interface class that has the parent reference. */
  public boolean needsParent(Event e) {
    return parentFor(e) != null;
  }

  public Property parentFor(Event e) {
    Scope scope = sexec.scope(e);
    ComplexType nic = scope == null ? null : namedInterfaceClasses.get().namedInterfaceClass(scope);
    return nic == null ? null : parentForIface(nic);
  }

  /** The parent field of the class, or null. */
  public Property parentForIface(ComplexType iface) {
    for (Declaration d : iface.getFeatures()) {
      if (d instanceof Property p && PARENT.equals(p.getName())) {
        return p;
      }
    }
    return null;
  }
}
