// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import org.eclipse.emf.common.util.EList;

/** An expression naming a declaration; carries call arguments and the call flag. */
public interface ArgumentExpression extends Expression {
  @Contained default EList<Argument> getArguments() { return Model.list(this, "arguments"); }
  default boolean isOperationCall() { return Model.get(this, "operationCall"); }
  default void setOperationCall(boolean v) { Model.set(this, "operationCall", v); }
}
