// Stand-in for the statechart framework's class TypeSystemAccessExpressionCode (not the framework's code).
package com.syvilia.sct.generator.core.templates;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.csharp.codepattern.ExpressionCode;
import com.syvilia.base.types.Expression;

/** Renders an expression as target language text through the generator's bound expression code. */
public class TypeSystemAccessExpressionCode {
  @Inject
  protected ExpressionCode expressionCode;

  public CharSequence code(Expression e) {
    return expressionCode.code(e);
  }
}
