// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.ModelObject;

public interface Parameter extends TypedDeclaration {
  class Impl extends ModelObject implements Parameter {}
}
