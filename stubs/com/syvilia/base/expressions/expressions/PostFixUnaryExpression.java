// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import emfstub.ModelObject;

/** operand operator, e.g. x++. */
public interface PostFixUnaryExpression extends UnaryExpression {
  class Impl extends ModelObject implements PostFixUnaryExpression {}
}
