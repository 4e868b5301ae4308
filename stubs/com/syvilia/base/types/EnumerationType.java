// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

public interface EnumerationType extends ComplexType {
  @Contained default EList<Enumerator> getEnumerator() { return Model.list(this, "enumerator"); }
  class Impl extends ModelObject implements EnumerationType {}
}
