/*
 * Renders a compilation unit package as C# source text. content() writes the nullable directive
 * and fixed using lines, then passes each top-level member to memberCode. memberCode recurses into
 * packages: those marked as namespaces become indented namespace blocks, and other packages just
 * add their members at the current level. For other declarations the templates assigned through
 * GeneratorAssignment come first, and the C# code patterns supply only what is missing. The unit
 * must be set with setCompilationUnit first; until then content() returns empty text and
 * fileName() returns null.
 */
package com.garvolio.create.base.generator.csharp.artifacts;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.artifacts.IContent;
import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNamespace;
import com.garvolio.create.base.generator.csharp.codepattern.ClassCode;
import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.Property;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * A C# source file holding one compilation unit. The text is rendered when the content is asked
 * for, so it reflects the code model as it is at that time.
 */
public class CSharpFile implements IContent {
  public static final String EXTENSION = ".cs";

  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;

  @Inject
  @Extension
  protected CsharpNamespace _csharpNamespace;

  @Inject
  @Extension
  protected ClassCode _classCode;

  @Inject
  @Extension
  protected IEnumCode _iEnumCode;

  @Inject
  @Extension
  protected IVariableCode _iVariableCode;

  @Inject
  @Extension
  protected IMethodCode _iMethodCode;

  private Package compilationUnit;

  public void setCompilationUnit(final Package cu) {
    this.compilationUnit = cu;
  }

  public Package getCompilationUnit() {
    return this.compilationUnit;
  }

  /**
   * The unit's name with the C# extension, or null without a unit.
   */
  public String fileName() {
    return this.compilationUnit == null ? null : this.compilationUnit.getName() + EXTENSION;
  }

  @Override
  public String content() {
    // Without a unit the file is empty, not a header with no members.
    if (this.compilationUnit == null) {
      return "";
    }
    StringConcatenation b = new StringConcatenation();
    b.append("#nullable enable");
    b.newLine();
    b.newLine();
    // The same five using directives are written for every file, whether or not its members need
    // them.
    for (String ns : new String[] { "System", "System.Collections.Generic", "System.Linq", "System.Threading", "System.Threading.Tasks" }) {
      b.append("using " + ns + ";");
      b.newLine();
    }
    for (Declaration member : this.compilationUnit.getMember()) {
      b.newLine();
      b.append(this.memberCode(member));
      // A line break is added only if the member's text leaves the current line non-empty, so a
      // namespace block that already ends with one gets no second break.
      b.newLineIfNotEmpty();
    }
    return b.toString();
  }

  /**
   * Namespaces become namespace blocks; other packages contribute their members. Types, properties and
   * methods are written through their templates, or by the default C# code of their kind.
   */
  protected CharSequence memberCode(final Declaration it) {
    if (it instanceof Package) {
      Package pkg = (Package) it;
      StringConcatenation b = new StringConcatenation();
      // A namespace package with a null or empty name is not wrapped, so its members are written
      // at the enclosing level.
      boolean namespace = this._csharpNamespace.isNamespace(pkg) && pkg.getName() != null && !pkg.getName().isEmpty();
      if (namespace) {
        b.append("namespace " + pkg.getName());
        b.newLine();
        b.append("{");
        b.newLine();
      }
      boolean first = true;
      for (Declaration member : pkg.getMember()) {
        if (!first) {
          b.newLine();
        }
        first = false;
        if (namespace) {
          b.append("\t");
          // Member text is trimmed, and the two-argument append puts a tab before each following
          // line, so multi-line members stay indented inside the braces.
          b.append(this.memberCode(member).toString().trim(), "\t");
        } else {
          b.append(this.memberCode(member).toString().trim());
        }
        b.newLine();
      }
      if (namespace) {
        b.append("}");
        b.newLine();
      }
      return b;
    }
    StringConcatenation b = new StringConcatenation();
    CharSequence declaration = this._generatorAssignment.declarationCode(it);
    CharSequence definition = this._generatorAssignment.definitionCode(it);
    if (declaration != null && declaration.length() > 0) {
      b.append(declaration);
      b.newLineIfNotEmpty();
    }
    // An assigned definition replaces the default code of every kind. Enumerations and classes get
    // their default code even when a declaration template exists. Operations and properties get
    // theirs only when there is neither template, so a property with a declaration template, such
    // as the timeEvents array, is not written twice.
    if (definition != null && definition.length() > 0) {
      b.append(definition);
    } else if (it instanceof EnumerationType) {
      b.append(this._iEnumCode.enumCode((EnumerationType) it));
    } else if (it instanceof ComplexType) {
      b.append(this._classCode.classDefinition((ComplexType) it));
    } else if (it instanceof Operation && (declaration == null || declaration.length() == 0)) {
      b.append(this._iMethodCode.methodDefinitionCode((Operation) it));
    } else if (it instanceof Property && (declaration == null || declaration.length() == 0)) {
      b.append(this._iVariableCode.variableDeclarationCode((Property) it));
    }
    return b;
  }
}
