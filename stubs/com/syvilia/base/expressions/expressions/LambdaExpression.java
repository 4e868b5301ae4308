// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Parameter;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** (parameters) => expression. */
public interface LambdaExpression extends Expression {
  @Contained default EList<Parameter> getParameters() { return Model.list(this, "parameters"); }
  @Contained default Expression getExpression() { return Model.get(this, "expression"); }
  default void setExpression(Expression v) { Model.set(this, "expression", v); }
  class Impl extends ModelObject implements LambdaExpression {}
}
