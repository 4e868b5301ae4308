// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

public interface Type extends Declaration {
  @Contained default EList<TypeSpecifier> getSuperTypes() { return Model.list(this, "superTypes"); }
  class Impl extends ModelObject implements Type {}
}
