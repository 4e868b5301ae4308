// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A reference to a declaration, optionally an indexed array access. */
public interface ElementReferenceExpression extends ArgumentExpression {
  default EObject getReference() { return Model.get(this, "reference"); }
  default void setReference(EObject v) { Model.set(this, "reference", v); }
  @Contained default EList<Expression> getArraySelector() { return Model.list(this, "arraySelector"); }
  default boolean isArrayAccess() { return Model.get(this, "arrayAccess"); }
  default void setArrayAccess(boolean v) { Model.set(this, "arrayAccess", v); }
  class Impl extends ModelObject implements ElementReferenceExpression {}
}
