// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.ModelObject;

/** A named type standing for the type its specifier names. */
public interface TypeAlias extends Type, TypedDeclaration {
  class Impl extends ModelObject implements TypeAlias {}
}
