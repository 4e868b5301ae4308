package com.garvolio.create.base.generator.csharp.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeBuilder;
import java.util.Arrays;
import java.util.List;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * C# access modifiers. Visibility is stored as an annotation named after the modifier, the same way
 * TypeBuilder stores public, protected and private; internal is added here.
 */
@Singleton
public class CsharpVisibility {
  public static final String PUBLIC = "public";

  public static final String PROTECTED = "protected";

  public static final String PRIVATE = "private";

  public static final String INTERNAL = "internal";

  protected static final List<String> MODIFIERS = Arrays.asList(PUBLIC, PROTECTED, PRIVATE, INTERNAL);

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected CsharpClass _csharpClass;

  /**
   * The modifier written in front of a declaration. Without a marker, members of a class are
   * private and everything else (top level types, interface members) is public.
   */
  public String csharpVisibility(final Declaration it) {
    for (String m : MODIFIERS) {
      if (this.has(it, m)) {
        return m;
      }
    }
    if (it.eContainer() instanceof ComplexType && !this._csharpClass.isCsharpInterface(it.eContainer())) {
      return PRIVATE;
    }
    return PUBLIC;
  }

  public <T extends Declaration> T _internal(final T it) {
    it.getAnnotations().removeIf(a -> MODIFIERS.contains(a.getName()));
    this._typeBuilder._annotate(it, INTERNAL);
    return it;
  }

  public boolean isInternal(final Declaration it) {
    return this.has(it, INTERNAL);
  }

  public boolean isPublic(final Declaration it) {
    return PUBLIC.equals(this.csharpVisibility(it));
  }

  public boolean hasVisibility(final Declaration it) {
    return MODIFIERS.stream().anyMatch(m -> this.has(it, m));
  }

  protected boolean has(final Declaration it, final String name) {
    return it.getAnnotations().stream().anyMatch(a -> name.equals(a.getName()));
  }
}
