// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;

public interface DoWhile extends Step {
  @Contained default Step getBody() { return Model.get(this, "body"); }
  default void setBody(Step v) { Model.set(this, "body", v); }
  @Contained default Check getCheck() { return Model.get(this, "check"); }
  default void setCheck(Check v) { Model.set(this, "check", v); }
  class Impl extends ModelObject implements DoWhile {}
}
