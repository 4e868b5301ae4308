// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

/** An actual argument; named arguments refer to the parameter they fill. */
public interface Argument extends EObject {
  default Parameter getParameter() { return Model.get(this, "parameter"); }
  default void setParameter(Parameter v) { Model.set(this, "parameter", v); }
  @Contained default Expression getValue() { return Model.get(this, "value"); }
  default void setValue(Expression v) { Model.set(this, "value", v); }
  class Impl extends ModelObject implements Argument {}
}
