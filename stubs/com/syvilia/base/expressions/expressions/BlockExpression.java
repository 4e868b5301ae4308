// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** A statement list, run in order. */
public interface BlockExpression extends Expression {
  @Contained default EList<Expression> getExpressions() { return Model.list(this, "expressions"); }
  class Impl extends ModelObject implements BlockExpression {}
}
