// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

public interface Statement extends Step {
  @Contained default Expression getExpression() { return Model.get(this, "expression"); }
  default void setExpression(Expression v) { Model.set(this, "expression", v); }
  class Impl extends ModelObject implements Statement {}
}
