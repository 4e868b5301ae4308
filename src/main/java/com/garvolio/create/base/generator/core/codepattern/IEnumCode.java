package com.garvolio.create.base.generator.core.codepattern;

import com.syvilia.base.types.EnumerationType;

/**
 * Code pattern of enumerations in the target language.
 */
public interface IEnumCode {
  /**
   * The declaration of the enumeration with all its enumerators.
   */
  CharSequence enumCode(EnumerationType type);
}
