package com.garvolio.create.base.generator.csharp.codemodel;

import com.garvolio.create.base.generator.core.types.Literals;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Packages written as C# namespace blocks.
 */
@Singleton
public class CsharpNamespace {
  /** The marker that Literals reads to build namespace paths. */
  public static final String NAMESPACE = Literals.NAMESPACE;

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  /**
   * A new unattached package marked as namespace.
   */
  public Package _namespace() {
    return this._namespace(TypesFactory.eINSTANCE.createPackage());
  }

  public Package _namespace(final Package it) {
    if (!this.isNamespace(it)) {
      this._typeBuilder._annotate(it, NAMESPACE);
    }
    return it;
  }

  public boolean isNamespace(final Package it) {
    return it != null && it.getAnnotations().stream().anyMatch(a -> NAMESPACE.equals(a.getName()));
  }
}
