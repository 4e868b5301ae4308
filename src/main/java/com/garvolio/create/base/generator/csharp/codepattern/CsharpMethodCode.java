/*
 * Writes C# method text for operations. methodDefinitionCode hands abstract and delegate
 * operations to methodDeclarationCode, which ends the signature with ";". For other operations it
 * writes the doc comment, visibility, static and async modifiers, the signature and a body
 * produced by ExpressionCode. Both paths share signature, which leaves out the return type for
 * constructors and builds the parameter list.
 */
package com.garvolio.create.base.generator.csharp.codepattern;

import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNaming;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.garvolio.create.base.generator.csharp.concepts.AsyncAwait;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import java.util.Objects;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * C# method declarations and definitions. Bodies are written by the bound expression code.
 */
@Singleton
public class CsharpMethodCode implements IMethodCode {
  @Inject
  @Extension
  protected CsharpVisibility _csharpVisibility;

  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;

  @Inject
  @Extension
  protected CsharpClass _csharpClass;

  @Inject
  @Extension
  protected ClassCode _classCode;

  @Inject
  @Extension
  protected ExpressionCode _expressionCode;

  @Inject
  @Extension
  protected CodeComment _codeComment;

  @Inject
  @Extension
  protected AsyncAwait _asyncAwait;

  @Inject
  @Extension
  protected CsharpNaming _csharpNaming;

  /**
   * The signature terminated by ";". Delegates are written as delegate types; abstract methods
   * outside interfaces get the abstract modifier.
   */
  @Override
  public CharSequence methodDeclarationCode(final Operation it) {
    StringConcatenation b = new StringConcatenation();
    b.append(this._codeComment.docComment(it));
    b.append(this._csharpVisibility.csharpVisibility(it));
    // Only one of these modifiers is written, checked in this order, so a static delegate gets
    // only "delegate" and a static abstract operation gets only "static".
    if (this._csharpTypeBuilder.isDelegate(it)) {
      b.append(" delegate");
    } else if (it.isStatic()) {
      b.append(" static");
    } else if (this._csharpTypeBuilder.isAbstract(it) && !this._csharpClass.isCsharpInterface(it.eContainer())) {
      b.append(" abstract");
    }
    b.append(" ");
    b.append(this.signature(it));
    b.append(";");
    return b;
  }

  /**
   * The whole method with its body; an abstract method or delegate is only declared.
   */
  @Override
  public CharSequence methodDefinitionCode(final Operation it) {
    // Checked before anything is written, so the declaration comes back whole and its doc comment
    // is not written twice.
    if (this._csharpTypeBuilder.isAbstract(it) || this._csharpTypeBuilder.isDelegate(it)) {
      return this.methodDeclarationCode(it);
    }
    StringConcatenation b = new StringConcatenation();
    b.append(this._codeComment.docComment(it));
    b.append(this._csharpVisibility.csharpVisibility(it));
    if (it.isStatic()) {
      b.append(" static");
    }
    if (this.isAsync(it)) {
      b.append(" async");
    }
    b.append(" ");
    b.append(this.signature(it));
    b.append(" ");
    // A block already writes its own braces; any other implementation is wrapped in braces as a
    // single statement.
    if (it.getImplementation() instanceof BlockExpression) {
      b.append(this._expressionCode.code(it.getImplementation()));
    } else {
      b.append("{");
      b.newLine();
      // A missing implementation gives an empty body: "{" and "}" on two lines.
      if (it.getImplementation() != null) {
        b.append("\t");
        // statement adds the ";", and the "\t" indents every further line of a multi-line
        // statement to match the first.
        b.append(this._expressionCode.statement(it.getImplementation()), "\t");
        b.newLine();
      }
      b.append("}");
    }
    b.newLine();
    return b;
  }

  /**
   * Return type, name and parameters. Constructors (operations named after their class) have no
   * return type; parameters of event-args operations carry their type in the name.
   */
  protected CharSequence signature(final Operation it) {
    StringConcatenation b = new StringConcatenation();
    // Only constructors leave out the return type, so "Foo(int x)" is written instead of "void
    // Foo(int x)".
    if (!this.isConstructor(it)) {
      b.append(this._classCode.typeName(it.getTypeSpecifier()));
      b.append(" ");
    }
    b.append(it.getName());
    b.append("(");
    // For event-args operations each parameter is its bare name; otherwise it is "type
    // identifier", with the name passed through CsharpNaming.identifier, e.g. "int count".
    boolean namesOnly = this._csharpTypeBuilder.isEventArgs(it);
    b.append(IterableExtensions.join(it.getParameters(), ", ",
        (Parameter p) -> namesOnly ? p.getName() : this._classCode.typeName(p.getTypeSpecifier()) + " " + this._csharpNaming.identifier(p.getName())));
    b.append(")");
    return b;
  }

  public boolean isConstructor(final Operation it) {
    // All three conditions must hold: an operation named like its class but with a return type
    // stays an ordinary method. Objects.equals also treats a missing name on both sides as a
    // match.
    return it.getTypeSpecifier() == null && it.eContainer() instanceof ComplexType
        && Objects.equals(((ComplexType) it.eContainer()).getName(), it.getName());
  }

  /**
   * Kept as its own method so subclasses can change which operations get "async".
   */
  protected boolean isAsync(final Operation it) {
    return this._asyncAwait.isAsync(it);
  }
}
