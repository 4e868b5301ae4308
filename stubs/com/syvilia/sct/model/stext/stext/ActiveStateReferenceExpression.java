// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.stext;

import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sgraph.State;
import emfstub.Model;
import emfstub.ModelObject;

/** Tests whether a state is active. */
public interface ActiveStateReferenceExpression extends Expression {
  default State getValue() { return Model.get(this, "value"); }
  default void setValue(State v) { Model.set(this, "value", v); }
  class Impl extends ModelObject implements ActiveStateReferenceExpression {}
}
