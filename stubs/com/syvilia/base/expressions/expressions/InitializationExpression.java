// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;

/** Constructor-like initialization of the declaration holding it. */
public interface InitializationExpression extends Expression {
  @Contained default EList<Argument> getArguments() { return Model.list(this, "arguments"); }
  class Impl extends ModelObject implements InitializationExpression {}
}
