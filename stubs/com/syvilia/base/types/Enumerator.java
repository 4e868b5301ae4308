// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.ModelObject;

/** A literal of an enumeration; it also serves as a (singleton) type. */
public interface Enumerator extends Type {
  class Impl extends ModelObject implements Enumerator {}
}
