// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.naming;

import com.google.inject.ImplementedBy;
import com.syvilia.base.base.NamedElement;

/** Names the generated code uses for model elements. */
@ImplementedBy(DefaultNamingService.class)
public interface INamingService {
  /** A short, unique, identifier-safe name: e.g. "main_A" for a state, "react" for a flow step. */
  String getShortName(NamedElement element);

  /** The name with every character that cannot appear in an identifier replaced by the separator. */
  String asIdentifier(String name);

  /** asIdentifier, with the separator appended to a name that is a reserved word. */
  String asEscapedIdentifier(String name);

  char getSeparator();
}
