package com.garvolio.create.base.generator.core.types;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import java.util.LinkedList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Type and enumerator literals of the target language. A type literal is the plain type name with
 * the specifier's type arguments; it carries neither a nullable marker nor the type's supertypes.
 */
@Singleton
public class Literals {
  /**
   * Name of the annotation that marks a package as a namespace (the marker the C# namespace
   * helper sets).
   */
  public static final String NAMESPACE = "csharp_namespace";

  public static final String SEPARATOR = ".";

  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;

  /**
   * The type name followed by the type arguments, e.g. "Task<bool>". The element type of an array
   * specifier is given without brackets.
   */
  public String asLiteral(final TypeSpecifier ts) {
    // A null or argument-less specifier falls back to the plain mapped name. For null, the type
    // system's answer for null is used as it stands.
    if (ts == null || ts.getTypeArguments().isEmpty()) {
      return this.literal(this._iCodegenTypeSystemAccess.getTargetLanguageName(ts), ts == null ? null : ts.getType());
    }
    final String arguments = IterableExtensions.join(ListExtensions.<TypeSpecifier, String>map(ts.getTypeArguments(), (TypeSpecifier it) -> this.asLiteral(it)), ", ");
    // Arguments are rendered recursively, so nesting works, e.g. "Dictionary<string, List<int>>".
    // The outer name comes from the specifier's type alone.
    return this.asLiteral(ts.getType()) + "<" + arguments + ">";
  }

  public String asLiteral(final Type type) {
    // Enumerators are checked before mapping, so they get the qualified "Enumeration.Name" form.
    if (type instanceof Enumerator) {
      return this.asLiteral(((Enumerator) type));
    }
    return this.literal(this._iCodegenTypeSystemAccess.getTargetLanguageName(type), type);
  }

  /**
   * A type the type system cannot map (it answers with a line comment, e.g. the C# "object") is
   * written by its name.
   */
  protected String literal(final String name, final Type type) {
    // A "//" answer for a type without a name is returned unchanged.
    return name != null && name.startsWith("//") && type != null && type.getName() != null ? type.getName() : name;
  }

  /**
   * The enumerator qualified by its enumeration type, e.g. "State.Main_region_A".
   */
  public String asLiteral(final Enumerator e) {
    final EObject enumeration = e.eContainer();
    if (enumeration instanceof Type) {
      // The enumeration is named through asLiteral(Type), without its namespace path. An
      // enumerator outside a type gets its bare name.
      return this.asLiteral(((Type) enumeration)) + SEPARATOR + e.getName();
    }
    return e.getName();
  }

  /**
   * The names of the namespaces enclosing the type, outermost first, each followed by the
   * separator, e.g. "Company.Product."; empty when the type is in no namespace.
   */
  public String namespacePath(final Type type) {
    final LinkedList<String> path = new LinkedList<String>();
    // Walks up to the root and skips packages not marked as namespaces. For example, Company
    // (namespace) > internal (plain) > Product (namespace) gives "Company.Product.".
    for (EObject container = type.eContainer(); container != null; container = container.eContainer()) {
      if (container instanceof Package && this.isNamespace((Package) container)) {
        // addFirst, because the walk goes from the inside out.
        path.addFirst(((Package) container).getName() + SEPARATOR);
      }
    }
    return IterableExtensions.join(path);
  }

  protected boolean isNamespace(final Package pkg) {
    return pkg.getAnnotations().stream().anyMatch(a -> NAMESPACE.equals(a.getName()));
  }
}
