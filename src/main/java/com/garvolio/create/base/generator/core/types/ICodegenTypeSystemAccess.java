package com.garvolio.create.base.generator.core.types;

import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;

/**
 * Maps types of the model's type system to type names of the target language.
 */
public interface ICodegenTypeSystemAccess {
  String getTargetLanguageName(Type type);

  /**
   * Literals also calls this with a null specifier.
   */
  String getTargetLanguageName(TypeSpecifier typeSpecifier);
}
