// Stand-in for the statechart framework's class NamedInterfaceClasses (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The class that receives the members of a scope: a class of its own for a named interface scope,
 * otherwise the state machine class.
 */
public class NamedInterfaceClasses {
  @Inject @Extension protected StatemachineClass _statemachineClass;
  @Inject @Extension protected TypeBuilder _typeBuilder;
  @Inject @Extension protected INamingService _iNamingService;
  @Inject @Extension protected SExecExtensions _sExecExtensions;

  protected TypesFactory tFactory = TypesFactory.eINSTANCE;

  private final Map<InterfaceScope, ComplexType> classes = new HashMap<>();

  private final Map<Scope, ComplexType> otherStatechartScopes = new HashMap<>();

  /**
   * The class of a named interface scope of a flow (created on first request), or null for any other
   * scope.
   */
  public ComplexType namedInterfaceClass(Scope scope) {
    if (scope instanceof InterfaceScope iface && _sExecExtensions.isNamedScope(scope) && _sExecExtensions.flow(scope) != null) {
      return createNamedInterfaceClass(iface);
    }
    return null;
  }

  /**
   * The class receiving a scope's members: its named interface class, else the state machine class.
   * A scope of a statechart generated in another run (e.g. a sub machine's out variables, whose
   * changed events the parent refers to) gets a class of its own that no generated file contains.
   */
  public ComplexType scopeClass(Scope scope) {
    ComplexType nic = namedInterfaceClass(scope);
    ComplexType result = nic != null ? nic : _statemachineClass.stateMachineClass(scope);
    if (result == null && scope != null) {
      result = otherStatechartScopes.computeIfAbsent(scope, s -> _typeBuilder._complexType(
          s instanceof InterfaceScope i && i.getName() != null ? i.getName() : s.eClass().getName()));
    }
    return result;
  }

  /**
   * True when code placed in the scope's own class reaches state machine members: a named interface
   * scope whose events are raised into, or raise, the state machine.
   */
  public boolean needsStatemachineReference(Scope scope) {
    return namedInterfaceClass(scope) != null
        && !IterableExtensions.isEmpty(_sExecExtensions.getEventDefinitions(scope));
  }

  protected ComplexType createNamedInterfaceClass(InterfaceScope scope) {
    ComplexType c = classes.get(scope);
    if (c == null) {
      c = tFactory.createComplexType();
      c.setName(StringExtensions.toFirstUpper(_iNamingService.asEscapedIdentifier(scope.getName())) + "Impl");
      classes.put(scope, c);
    }
    return c;
  }
}
