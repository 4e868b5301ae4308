// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;

import com.syvilia.base.types.Declaration;
import emfstub.Contained;
import emfstub.Derived;
import emfstub.Model;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A scope of a statechart or flow (not a named element: only InterfaceScope has a name). */
public interface Scope extends EObject {
  @Contained default EList<Declaration> getDeclarations() { return Model.list(this, "declarations"); }
  /** The scope's members: its declarations. */
  @Derived default EList<Declaration> getMembers() { return getDeclarations(); }
}
