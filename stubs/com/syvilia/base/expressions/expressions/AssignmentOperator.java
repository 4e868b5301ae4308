// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

/** The operator of an AssignmentExpression; the literal is its text in the target code. */
public enum AssignmentOperator {
  ASSIGN("="), ADD_ASSIGN("+=");

  private final String literal;

  AssignmentOperator(String literal) {
    this.literal = literal;
  }

  public String getLiteral() {
    return literal;
  }
}
