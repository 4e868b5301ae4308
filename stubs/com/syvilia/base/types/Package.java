// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

public interface Package extends Declaration {
  @Contained default EList<Declaration> getMember() { return Model.list(this, "member"); }
  class Impl extends ModelObject implements Package {}
}
