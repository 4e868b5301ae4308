// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.ModelObject;

public interface ArrayTypeSpecifier extends TypeSpecifier {
  class Impl extends ModelObject implements ArrayTypeSpecifier {}
}
