// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.stext;

import com.syvilia.base.types.Property;
import emfstub.ModelObject;

public interface VariableDefinition extends Property {
  class Impl extends ModelObject implements VariableDefinition {}
}
