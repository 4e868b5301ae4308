// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** A guard function; a null condition always holds. */
public interface Check extends Step {
  @Contained default Expression getCondition() { return Model.get(this, "condition"); }
  default void setCondition(Expression v) { Model.set(this, "condition", v); }
  class Impl extends ModelObject implements Check {}
}
