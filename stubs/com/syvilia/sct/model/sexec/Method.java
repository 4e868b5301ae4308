// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import com.syvilia.base.types.Operation;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

/** An operation whose implementation is a step. */
public interface Method extends Operation {
  @Contained default Step getBody() { return Model.get(this, "body"); }
  default void setBody(Step v) { Model.set(this, "body", v); }
  class Impl extends ModelObject implements Method {}
}
