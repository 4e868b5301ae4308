package com.garvolio.create.base.generator.csharp.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * C# compilation units: packages whose members are written into one .cs file.
 */
@Singleton
public class CsharpCompilationUnit {
  public static final String COMPILATION_UNIT = "csharp_compilation_unit";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  /**
   * A new, empty and unattached unit on every call.
   */
  public Package _compilationUnit() {
    Package cu = TypesFactory.eINSTANCE.createPackage();
    this._typeBuilder._annotate(cu, COMPILATION_UNIT);
    return cu;
  }

  public boolean isCompilationUnit(final Package it) {
    return it != null && it.getAnnotations().stream().anyMatch(a -> COMPILATION_UNIT.equals(a.getName()));
  }
}
