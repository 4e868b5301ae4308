package com.garvolio.create.base.generator.csharp.types;

import com.garvolio.create.base.generator.core.types.Literals;
import com.google.inject.Singleton;

/**
 * C# literals of types and enumerators: C# type names with their type arguments, and enumerators
 * qualified by their enumeration type.
 */
@Singleton
public class CsharpLiterals extends Literals {
}
