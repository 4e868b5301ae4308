// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import emfstub.ModelObject;

/** leftOperand << or >> rightOperand (operator holds the text). */
public interface ShiftExpression extends BinaryExpression {
  class Impl extends ModelObject implements ShiftExpression {}
}
