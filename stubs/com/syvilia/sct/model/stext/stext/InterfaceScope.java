// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.stext;

import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.model.sgraph.Scope;
import emfstub.ModelObject;

/** An interface scope; the default interface has no name. */
public interface InterfaceScope extends Scope, NamedElement {
  class Impl extends ModelObject implements InterfaceScope {}
}
