// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** A class or interface; features are its members in declaration order. */
public interface ComplexType extends Type {
  @Contained default EList<Declaration> getFeatures() { return Model.list(this, "features"); }
  class Impl extends ModelObject implements ComplexType {}
}
