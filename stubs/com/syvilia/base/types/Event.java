// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.ModelObject;

/** An event; its type specifier (if any) is the type of its value. */
public interface Event extends TypedDeclaration {
  class Impl extends ModelObject implements Event {}
}
