// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

public interface Operation extends TypedDeclaration {
  @Contained default EList<Parameter> getParameters() { return Model.list(this, "parameters"); }
  @Contained default Expression getImplementation() { return Model.get(this, "implementation"); }
  default void setImplementation(Expression v) { Model.set(this, "implementation", v); }
  class Impl extends ModelObject implements Operation {}
}
