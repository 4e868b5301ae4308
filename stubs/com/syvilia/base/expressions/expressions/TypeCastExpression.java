// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import com.syvilia.base.types.TypeSpecifier;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** (typeSpecifier) operand. */
public interface TypeCastExpression extends Expression {
  @Contained default Expression getOperand() { return Model.get(this, "operand"); }
  default void setOperand(Expression v) { Model.set(this, "operand", v); }
  @Contained default TypeSpecifier getTypeSpecifier() { return Model.get(this, "typeSpecifier"); }
  default void setTypeSpecifier(TypeSpecifier v) { Model.set(this, "typeSpecifier", v); }
  class Impl extends ModelObject implements TypeCastExpression {}
}
