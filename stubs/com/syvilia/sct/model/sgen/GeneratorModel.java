// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface GeneratorModel extends EObject {
  @Contained default EList<GeneratorEntry> getEntries() { return Model.list(this, "entries"); }
  class Impl extends ModelObject implements GeneratorModel {}
}
