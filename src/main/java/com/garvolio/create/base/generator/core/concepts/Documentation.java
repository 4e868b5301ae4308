package com.garvolio.create.base.generator.core.concepts;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.syvilia.base.types.Declaration;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Documentation text of declarations. The text is kept in an adapter of the declaration, so it is
 * not part of the model and copies have to carry it over explicitly.
 */
public class Documentation {
  public static class DocumentationAdapter extends AdapterImpl {
    private final String text;

    public DocumentationAdapter(final String text) {
      this.text = text;
    }

    public String getText() {
      return this.text;
    }
  }

  /**
   * Sets the documentation of the element. A null or empty text removes it.
   */
  public void documentation(final Declaration element, final String text) {
    // Earlier documentation is removed first, so an element carries at most one text and a second
    // call replaces it rather than adding to it.
    element.eAdapters().removeAll(Lists.newArrayList(Iterables.filter(element.eAdapters(), DocumentationAdapter.class)));
    // The removal above runs even for null or empty text, so such a call clears the documentation.
    if (text != null && !text.isEmpty()) {
      element.eAdapters().add(new DocumentationAdapter(text));
    }
  }

  /**
   * The documentation of the element, or an empty string if it has none.
   */
  public String documentation(final Declaration element) {
    // head() takes the first match. When only documentation(element, text) writes, there is at
    // most one.
    final DocumentationAdapter adapter = IterableExtensions.<DocumentationAdapter>head(Iterables.<DocumentationAdapter>filter(element.eAdapters(), DocumentationAdapter.class));
    return adapter == null ? "" : adapter.getText();
  }
}
