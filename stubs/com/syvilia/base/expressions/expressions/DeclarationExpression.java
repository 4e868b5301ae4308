// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** Declares a local declaration (e.g. a variable) in a block. */
public interface DeclarationExpression extends Expression {
  @Contained default Declaration getDeclaration() { return Model.get(this, "declaration"); }
  default void setDeclaration(Declaration v) { Model.set(this, "declaration", v); }
  class Impl extends ModelObject implements DeclarationExpression {}
}
