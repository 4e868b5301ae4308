package com.garvolio.create.base.generator.csharp.codepattern;

import com.garvolio.create.base.generator.core.concepts.Documentation;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * C# documentation comments of declarations.
 */
@Singleton
public class CodeComment {
  @Inject
  @Extension
  protected Documentation _documentation;

  /**
   * The XML summary comment of the declaration's documentation, with a trailing line break, or empty
   * text when it has none.
   */
  public CharSequence docComment(final Declaration it) {
    String doc = this._documentation.documentation(it);
    if (doc == null || doc.trim().isEmpty()) {
      return "";
    }
    StringBuilder b = new StringBuilder("/// <summary>\n");
    // Splitting on any line break (\R) keeps a Windows "\r\n" from leaving a stray "\r" in a line.
    // Trimming first avoids empty "///" lines at the start and end.
    for (String line : doc.trim().split("\\R")) {
      // "&" is escaped first; otherwise the "&" of an inserted "&lt;" would be escaped again into
      // "&amp;lt;".
      b.append("/// ").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("\n");
    }
    return b.append("/// </summary>\n").toString();
  }
}
