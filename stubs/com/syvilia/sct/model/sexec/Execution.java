// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** Executes an expression as a statement. */
public interface Execution extends Step {
  @Contained default Expression getStatement() { return Model.get(this, "statement"); }
  default void setStatement(Expression v) { Model.set(this, "statement", v); }
  class Impl extends ModelObject implements Execution {}
}
