/*
 * Writes a C# enum declaration from an enumeration type: the doc comment, the visibility (public
 * when none is set), the name, then a braced body with one tab-indented enumerator per line. The
 * first flag keeps the comma off the last enumerator, and an empty enumeration yields "{" and "}"
 * on two consecutive lines.
 */
package com.garvolio.create.base.generator.csharp.codepattern;

import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * C# enumerations. Without a visibility marker an enumeration is public, so public members of the
 * enclosing class may use it.
 */
@Singleton
public class CsharpEnumCode implements IEnumCode {
  @Inject
  @Extension
  protected CsharpVisibility _csharpVisibility;

  @Inject
  @Extension
  protected CodeComment _codeComment;

  public CharSequence enumCode(final EnumerationType it) {
    StringConcatenation b = new StringConcatenation();
    b.append(this._codeComment.docComment(it));
    b.append(this._csharpVisibility.hasVisibility(it) ? this._csharpVisibility.csharpVisibility(it) : CsharpVisibility.PUBLIC);
    b.append(" enum ");
    b.append(it.getName());
    b.newLineIfNotEmpty();
    b.append("{");
    b.newLine();
    boolean first = true;
    for (Enumerator e : it.getEnumerator()) {
      // A comma and line break go before every enumerator except the first, so enumerators A and B
      // give "\tA," and "\tB" on two lines.
      if (!first) {
        b.append(",");
        b.newLine();
      }
      first = false;
      b.append("\t");
      b.append(e.getName());
    }
    // Ends the last enumerator's line only when at least one was written.
    if (!first) {
      b.newLine();
    }
    b.append("}");
    b.newLine();
    return b;
  }
}
