package com.garvolio.create.base.generator.csharp.codepattern;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.garvolio.create.base.generator.csharp.types.CsharpLiterals;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import java.util.List;
import java.util.stream.Collectors;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * C# class and interface declarations, and the C# text of type references.
 */
@Singleton
public class ClassCode {
  @Inject
  @Extension
  protected CsharpClass _csharpClass;

  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;

  @Inject
  @Extension
  protected CsharpVisibility _csharpVisibility;

  @Inject
  @Extension
  protected CsharpLiterals _csharpLiterals;

  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;

  @Inject
  @Extension
  protected CodeComment _codeComment;

  @Inject
  @Extension
  protected CsharpEnumCode _csharpEnumCode;

  /**
   * Everything before the opening brace: visibility, kind, name, generic parameters (the supertypes
   * marked as generic types), base types and the constraints of the generic parameters.
   */
  public CharSequence classDeclaration(final ComplexType it) {
    List<ComplexType> generics = this.genericParameters(it);
    List<String> bases = it.getSuperTypes().stream()
        .filter(st -> st.getType() != null && !this._csharpTypeBuilder.isGenericType(st.getType()))
        .map(st -> this.typeName(st)).collect(Collectors.toList());
    StringConcatenation b = new StringConcatenation();
    b.append(this._csharpVisibility.csharpVisibility(it));
    b.append(this._csharpClass.isCsharpInterface(it) ? " interface " : " class ");
    b.append(it.getName());
    if (!generics.isEmpty()) {
      b.append("<");
      b.append(IterableExtensions.join(generics, ", ", g -> g.getName()));
      b.append(">");
    }
    if (!bases.isEmpty()) {
      b.append(" : ");
      b.append(String.join(", ", bases));
    }
    for (ComplexType g : generics) {
      if (!g.getSuperTypes().isEmpty()) {
        b.append(" where ");
        b.append(g.getName());
        b.append(" : ");
        b.append(IterableExtensions.join(g.getSuperTypes(), ", ", st -> this.typeName(st)));
      }
    }
    return b;
  }

  /**
   * The whole nested class or interface: declarations of all features first, then their
   * definitions. Nested enumerations without a template are written by the enum code.
   */
  public CharSequence classDefinition(final ComplexType it) {
    StringConcatenation b = new StringConcatenation();
    b.append(this._codeComment.docComment(it));
    b.append(this.classDeclaration(it));
    b.append(" {");
    b.newLine();
    boolean any = false;
    for (Declaration f : it.getFeatures()) {
      CharSequence decl = this._generatorAssignment.declarationCode(f);
      if (decl != null && decl.length() > 0) {
        b.append("\t");
        b.append(decl.toString().trim(), "\t");
        b.newLine();
        any = true;
      }
    }
    for (Declaration f : it.getFeatures()) {
      CharSequence def = this.memberDefinition(f);
      if (def != null && def.toString().trim().length() > 0) {
        if (any) {
          b.append("\t");
          b.newLine();
        }
        b.append("\t");
        b.append(def.toString().trim(), "\t");
        b.newLine();
        any = true;
      }
    }
    b.append("}");
    b.newLine();
    return b;
  }

  /**
   * The definition template of a member; an enumeration without one is written by the enum code.
   */
  public CharSequence memberDefinition(final Declaration it) {
    CharSequence def = this._generatorAssignment.definitionCode(it);
    if ((def == null || def.length() == 0) && it instanceof EnumerationType) {
      return this._csharpEnumCode.enumCode((EnumerationType) it);
    }
    return def;
  }

  public List<ComplexType> genericParameters(final ComplexType it) {
    return it.getSuperTypes().stream()
        .filter(st -> this._csharpTypeBuilder.isGenericType(st.getType()))
        .map(st -> (ComplexType) st.getType()).collect(Collectors.toList());
  }

  /**
   * The C# text of a declared type: the type literal (with the specifier's type arguments), "[]" for
   * arrays and "?" for nullable types. A missing specifier or type is void.
   */
  public String typeName(final TypeSpecifier it) {
    if (it == null || it.getType() == null) {
      return "void";
    }
    Type type = it.getType();
    String name = this.literal(this._csharpLiterals.asLiteral(it), type);
    if (it.getTypeArguments().isEmpty()) {
      name = name + this.implicitTypeArguments(type);
    }
    if (it instanceof ArrayTypeSpecifier) {
      name = name + "[]";
    }
    return this._csharpTypeBuilder.isNullable(type) ? name + "?" : name;
  }

  public String typeName(final Type it) {
    if (it == null) {
      return "void";
    }
    String name = this.literal(this._csharpLiterals.asLiteral(it), it) + this.implicitTypeArguments(it);
    return this._csharpTypeBuilder.isNullable(it) ? name + "?" : name;
  }

  /**
   * The type arguments of a closed generic type, or the parameters of a generic class; empty text
   * for other types.
   */
  public String typeArguments(final Type it) {
    String implicit = this.implicitTypeArguments(it);
    if (!implicit.isEmpty() || !(it instanceof ComplexType)) {
      return implicit;
    }
    List<ComplexType> generics = this.genericParameters((ComplexType) it);
    return generics.isEmpty() ? "" : "<" + IterableExtensions.join(generics, ", ", g -> g.getName()) + ">";
  }

  /**
   * An unattached complex type that is neither a C# class, interface nor type parameter is the closed
   * form of a generic type: its supertypes are its type arguments (e.g. EventHandler&lt;Args&gt;).
   */
  protected String implicitTypeArguments(final Type it) {
    if (it instanceof ComplexType && it.eContainer() == null && !it.getSuperTypes().isEmpty()
        && !this._csharpClass.isCsharpClass(it) && !this._csharpClass.isCsharpInterface(it)
        && !this._csharpTypeBuilder.isGenericType(it)) {
      return "<" + IterableExtensions.join(it.getSuperTypes(), ", ", st -> this.typeName(st)) + ">";
    }
    return "";
  }

  /**
   * Types the type system cannot map (it answers with a line comment) are written by name.
   */
  protected String literal(final String literal, final Type type) {
    if (literal == null || literal.isEmpty() || literal.startsWith("//")) {
      return type.getName();
    }
    return literal;
  }
}
