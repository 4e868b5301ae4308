// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import emfstub.ModelObject;

/** An integer literal written in binary. */
public interface BinaryLiteral extends HexLiteral {
  class Impl extends ModelObject implements BinaryLiteral {}
}
