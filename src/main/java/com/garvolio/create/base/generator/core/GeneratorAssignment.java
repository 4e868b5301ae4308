package com.garvolio.create.base.generator.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Functions.Function0;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Attaches code templates to model elements. The templates are kept as adapters of the element and
 * evaluated each time the code is asked for, so they see the model as it stands at generation time.
 */
public class GeneratorAssignment {
  /**
   * Holds the declaration template of an element. An adapter may be shared by an element and its
   * copy; the template still closes over the element it was written for.
   */
  public static class DeclarationAdapter extends AdapterImpl {
    private final Function0<? extends CharSequence> code;

    public DeclarationAdapter(final Function0<? extends CharSequence> code) {
      this.code = code;
    }

    public CharSequence code() {
      // The template runs on every call and is not cached, so two calls may return different text
      // if the model changed in between.
      return this.code.apply();
    }
  }

  /**
   * Holds the definition template of an element. It is not a DeclarationAdapter, so definitions are
   * never taken for custom declaration text.
   */
  public static class DefinitionAdapter extends AdapterImpl {
    private final Function0<? extends CharSequence> code;

    public DefinitionAdapter(final Function0<? extends CharSequence> code) {
      this.code = code;
    }

    public CharSequence code() {
      return this.code.apply();
    }
  }

  /**
   * Replaces the declaration template of the element and returns the element itself.
   */
  public <T extends EObject> T generateDeclarationWith(final T element, final Function0<? extends CharSequence> code) {
    // Any earlier declaration template of this element is dropped first, so the newest call wins.
    this.replace(element.eAdapters(), DeclarationAdapter.class, new DeclarationAdapter(code));
    return element;
  }

  /**
   * Replaces the definition template of the element and returns the element itself.
   */
  public <T extends EObject> T generateDefinitionWith(final T element, final Function0<? extends CharSequence> code) {
    this.replace(element.eAdapters(), DefinitionAdapter.class, new DefinitionAdapter(code));
    return element;
  }

  /**
   * The declaration text of the element, or empty text if it has no declaration template.
   */
  public CharSequence declarationCode(final EObject feature) {
    // last() takes the most recently added match and yields null when the element has none. After
    // replace() there is at most one match, but adapters added to eAdapters() directly can leave
    // several.
    final DeclarationAdapter adapter = IterableExtensions.<DeclarationAdapter>last(Iterables.<DeclarationAdapter>filter(feature.eAdapters(), DeclarationAdapter.class));
    return this.text(adapter == null ? null : adapter.code());
  }

  /**
   * The definition text of the element, or empty text if it has no definition template.
   */
  public CharSequence definitionCode(final EObject feature) {
    final DefinitionAdapter adapter = IterableExtensions.<DefinitionAdapter>last(Iterables.<DefinitionAdapter>filter(feature.eAdapters(), DefinitionAdapter.class));
    return this.text(adapter == null ? null : adapter.code());
  }

  protected CharSequence text(final CharSequence code) {
    // A template that itself returns null is also rendered as empty text, so callers never get
    // null back.
    return code == null ? "" : code;
  }

  /**
   * Removes the adapters of the given kind before adding the new one, so an element never renders
   * two templates of the same kind. Only this element's list is changed, not the adapter.
   */
  protected void replace(final EList<Adapter> adapters, final Class<? extends Adapter> kind, final Adapter adapter) {
    // The matches are copied before removal. removeAll needs a collection, and the copy keeps the
    // lazy filtered view from reading the list while it changes.
    adapters.removeAll(Lists.newArrayList(Iterables.filter(adapters, kind)));
    adapters.add(adapter);
  }
}
