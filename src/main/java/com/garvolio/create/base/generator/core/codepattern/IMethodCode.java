package com.garvolio.create.base.generator.core.codepattern;

import com.syvilia.base.types.Operation;

/**
 * Code pattern of methods in the target language.
 */
public interface IMethodCode {
  /**
   * The full method: signature and body built from the operation's implementation.
   */
  CharSequence methodDefinitionCode(Operation op);

  /**
   * The signature only, terminated by ";".
   */
  CharSequence methodDeclarationCode(Operation op);
}
