package com.garvolio.create.base.generator.core.codepattern;

import com.syvilia.base.types.Property;

/**
 * Code pattern of member variables in the target language.
 */
public interface IVariableCode {
  /**
   * The declaration of the variable, including its initial value if it has one.
   */
  CharSequence variableDeclarationCode(Property declaration);
}
