// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import emfstub.ModelObject;

public interface NullLiteral extends Literal {
  class Impl extends ModelObject implements NullLiteral {}
}
