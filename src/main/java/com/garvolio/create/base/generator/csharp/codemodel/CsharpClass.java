package com.garvolio.create.base.generator.csharp.codemodel;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.csharp.codepattern.ClassCode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.TypeBuilder;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Marks complex types as C# classes or interfaces. A marked type gets the default class template,
 * so it is written as a nested type wherever it is a feature; a template assigned later replaces it.
 */
@Singleton
public class CsharpClass {
  public static final String CLASS = "csharp_class";

  public static final String INTERFACE = "csharp_interface";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;

  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;

  @Inject
  @Extension
  protected ClassCode _classCode;

  /**
   * Marks the given type as a class and returns the same instance.
   */
  public ComplexType _csharpClass(final ComplexType it) {
    this._csharpTypeBuilder.mark(it, CLASS);
    return this.withClassTemplate(it);
  }

  /**
   * A new public class; users that nest a class for the generated code only mark it private.
   */
  public ComplexType _csharpClass(final String name) {
    return this._csharpClass(this._typeBuilder._public(this._typeBuilder._complexType(name)));
  }

  public ComplexType _csharpInterface(final ComplexType it) {
    this._csharpTypeBuilder.mark(it, INTERFACE);
    return this.withClassTemplate(it);
  }

  /**
   * A new public interface (an interface is the contract code outside the class implements).
   */
  public ComplexType _csharpInterface(final String name) {
    return this._csharpInterface(this._typeBuilder._public(this._typeBuilder._complexType(name)));
  }

  public boolean isCsharpClass(final EObject it) {
    return this._csharpTypeBuilder.isMarked(it, CLASS);
  }

  public boolean isCsharpInterface(final EObject it) {
    return this._csharpTypeBuilder.isMarked(it, INTERFACE);
  }

  protected ComplexType withClassTemplate(final ComplexType it) {
    return this._generatorAssignment.generateDefinitionWith(it, () -> this._classCode.classDefinition(it));
  }
}
