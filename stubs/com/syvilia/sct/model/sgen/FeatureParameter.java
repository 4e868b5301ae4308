// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import com.syvilia.base.base.NamedElement;
import emfstub.ModelObject;

public interface FeatureParameter extends NamedElement {
  class Impl extends ModelObject implements FeatureParameter {}
}
