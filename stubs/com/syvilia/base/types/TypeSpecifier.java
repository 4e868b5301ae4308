// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface TypeSpecifier extends EObject {
  default Type getType() { return Model.get(this, "type"); }
  default void setType(Type v) { Model.set(this, "type", v); }
  @Contained default EList<TypeSpecifier> getTypeArguments() { return Model.list(this, "typeArguments"); }
  class Impl extends ModelObject implements TypeSpecifier {}
}
