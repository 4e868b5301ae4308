// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.ModelObject;

/** A property holding an instance of a complex type. */
public interface Part extends Property {
  class Impl extends ModelObject implements Part {}
}
