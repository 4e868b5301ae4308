// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.naming;

import com.google.inject.Singleton;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Reaction;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Declarations keep their name as identifier. States and regions use their (qualified) name, e.g.
 * "main.A" gives "main_A". A step or reaction is named after itself (or the feature holding it) and
 * the state, region or reaction owning it: reaction "tr0" of state main_A gives "main_A_tr0", its
 * unnamed check "check_main_A_tr0"; a step of the flow itself keeps its own name ("react"). Clashing
 * names within a flow get the separator and a number appended.
 */
@Singleton
public class DefaultNamingService implements INamingService {
  private static final Set<String> RESERVED = Set.of(("abstract as base bool break byte case catch char checked class const "
      + "continue decimal default delegate do double else enum event explicit extern false finally fixed float for "
      + "foreach goto if implicit in int interface internal is lock long namespace new null object operator out "
      + "override params private protected public readonly ref return sbyte sealed short sizeof stackalloc static "
      + "string struct switch this throw true try typeof uint ulong unchecked unsafe ushort using virtual void "
      + "volatile while").split(" "));

  private final Map<NamedElement, String> shortNames = new WeakHashMap<>();
  private final Map<EObject, Set<String>> takenNames = new WeakHashMap<>();

  @Override
  public synchronized String getShortName(NamedElement element) {
    if (element instanceof Declaration) {
      return asIdentifier(element.getName());
    }
    String known = shortNames.get(element);
    if (known != null) {
      return known;
    }
    String name = composedName(element);
    Set<String> taken = takenNames.computeIfAbsent(nameScope(element), k -> new HashSet<>());
    String unique = name;
    for (int i = 1; !taken.add(unique); i++) {
      unique = name + getSeparator() + i;
    }
    shortNames.put(element, unique);
    return unique;
  }

  private String composedName(NamedElement element) {
    String own = element.getName();
    if (own == null || own.isEmpty()) {
      own = element.eContainingFeature() != null ? element.eContainingFeature().getName() : element.eClass().getName();
    }
    own = asIdentifier(own);
    if (element instanceof ExecutionState || element instanceof ExecutionRegion) {
      return own;
    }
    EObject owner = element.eContainer();
    while (owner != null && !(owner instanceof ExecutionState || owner instanceof ExecutionRegion || owner instanceof Reaction)) {
      owner = owner.eContainer();
    }
    if (owner == null) {
      return own;
    }
    String ownerName = getShortName((NamedElement) owner);
    return element instanceof Reaction ? ownerName + getSeparator() + own : own + getSeparator() + ownerName;
  }

  private EObject nameScope(EObject element) {
    for (EObject e = element; e != null; e = e.eContainer()) {
      if (e instanceof ExecutionFlow) {
        return e;
      }
    }
    return EcoreUtil.getRootContainer(element);
  }

  @Override
  public String asIdentifier(String name) {
    if (name == null) {
      return null;
    }
    StringBuilder b = new StringBuilder();
    for (char c : name.toCharArray()) {
      b.append(Character.isLetterOrDigit(c) || c == '_' ? c : getSeparator());
    }
    if (b.length() == 0 || Character.isDigit(b.charAt(0))) {
      b.insert(0, getSeparator());
    }
    return b.toString();
  }

  @Override
  public String asEscapedIdentifier(String name) {
    String id = asIdentifier(name);
    return id != null && RESERVED.contains(id) ? id + getSeparator() : id;
  }

  @Override
  public char getSeparator() {
    return '_';
  }
}
