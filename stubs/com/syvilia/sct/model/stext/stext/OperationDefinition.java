// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.stext;

import com.syvilia.base.types.Operation;
import emfstub.ModelObject;

public interface OperationDefinition extends Operation {
  class Impl extends ModelObject implements OperationDefinition {}
}
