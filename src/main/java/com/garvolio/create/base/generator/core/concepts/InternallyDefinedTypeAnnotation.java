/*
 * Marks declarations with an annotation through the type builder and checks for that mark by its
 * name. Any declaration carrying an annotation of that name counts as marked, whoever added it.
 */
package com.garvolio.create.base.generator.core.concepts;

import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeBuilder;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Marks declarations the generator defines itself, as opposed to those coming from the user's model.
 */
public class InternallyDefinedTypeAnnotation {
  public static final String INTERNALLY_DEFINED_TYPE = "InternallyDefinedType";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  public <T extends Declaration> T _internallyDefinedType(final T element) {
    // The check keeps the mark single, so calling this twice on one element adds the annotation
    // only once.
    if (!this.isInternallyDefinedType(element)) {
      this._typeBuilder._annotate(element, INTERNALLY_DEFINED_TYPE);
    }
    return element;
  }

  public boolean isInternallyDefinedType(final Declaration element) {
    return element.getAnnotations().stream().anyMatch(a -> INTERNALLY_DEFINED_TYPE.equals(a.getName()));
  }
}
