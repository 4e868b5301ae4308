package com.garvolio.create.base.generator.csharp.types;

import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * C# literals of types and enumerators: C# type names with their type arguments, and enumerators
 * qualified by their enumeration type. A type nested in a C# interface is qualified by the interface
 * (e.g. "IUser.IOperationCallback"): C# does not pass the nested types of an interface on to the
 * classes implementing it, so the bare name would not resolve there.
 */
@Singleton
public class CsharpLiterals extends Literals {
  @Inject
  @Extension
  protected CsharpClass _csharpClass;

  @Override
  public String asLiteral(final TypeSpecifier ts) {
    String literal = super.asLiteral(ts);
    // A null specifier, or one with type arguments, keeps the literal the super class built and is
    // not qualified by an enclosing interface.
    return ts == null || !ts.getTypeArguments().isEmpty() ? literal : this.qualified(ts.getType(), literal);
  }

  @Override
  public String asLiteral(final Type type) {
    return this.qualified(type, super.asLiteral(type));
  }

  protected String qualified(final Type type, final String literal) {
    EObject container = type == null ? null : type.eContainer();
    // Empty literals and comment literals (starting with "//") stay as they are. Only a type whose
    // direct container is a C# interface gets the prefix.
    if (literal == null || literal.isEmpty() || literal.startsWith("//") || !(container instanceof Type)
        || !this._csharpClass.isCsharpInterface(container)) {
      return literal;
    }
    // The container is qualified through asLiteral again, so interfaces nested in interfaces give
    // a chain such as "IOuter.IUser.IOperationCallback".
    return this.asLiteral((Type) container) + SEPARATOR + literal;
  }
}
