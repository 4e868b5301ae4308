// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** varRef operator expression, e.g. a = b or a += b. */
public interface AssignmentExpression extends Expression {
  @Contained default Expression getVarRef() { return Model.get(this, "varRef"); }
  default void setVarRef(Expression v) { Model.set(this, "varRef", v); }
  default AssignmentOperator getOperator() { return Model.get(this, "operator"); }
  default void setOperator(AssignmentOperator v) { Model.set(this, "operator", v); }
  @Contained default Expression getExpression() { return Model.get(this, "expression"); }
  default void setExpression(Expression v) { Model.set(this, "expression", v); }
  class Impl extends ModelObject implements AssignmentExpression {}
}
