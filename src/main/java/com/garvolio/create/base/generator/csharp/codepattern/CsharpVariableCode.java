package com.garvolio.create.base.generator.csharp.codepattern;

import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.BuiltInTypes;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * C# field and event declarations:
 * visibility [static|const] [readonly] [required] [event] type name [= initial value];
 * The initial value is written by the bound expression code.
 */
@Singleton
public class CsharpVariableCode implements IVariableCode {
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

  @Override
  public CharSequence variableDeclarationCode(final Property it) {
    // C# forbids readonly on const members, so a constant never gets it even when the model marks
    // it readonly.
    boolean readonly = this._csharpTypeBuilder.isReadonly(it) && !it.isConst();
    String visibility = this._csharpVisibility.csharpVisibility(it);
    StringConcatenation b = new StringConcatenation();
    b.append(this._codeComment.docComment(it));
    b.append(visibility);
    // const and static exclude each other because C# constants are static already and must not say
    // so.
    if (it.isConst()) {
      b.append(" const");
    } else if (it.isStatic()) {
      b.append(" static");
    }
    if (readonly) {
      b.append(" readonly");
    }
    // C# allows required only on settable members at least as visible as their type.
    if (this._csharpTypeBuilder.isRequired(it) && !it.isConst() && !it.isStatic() && !readonly
        && CsharpVisibility.PUBLIC.equals(visibility) && !this._csharpClass.isCsharpInterface(it.eContainer())) {
      b.append(" required");
    }
    // event comes after all other modifiers and directly before the type.
    if (this._csharpTypeBuilder.isEvent(it)) {
      b.append(" event");
    }
    b.append(" ");
    b.append(this.typeName(it));
    b.append(" ");
    b.append(it.getName());
    // Without an initial value the declaration is just "type name;".
    if (it.getInitialValue() != null) {
      b.append(" = ");
      b.append(this._expressionCode.code(it.getInitialValue()));
    }
    b.append(";");
    return b;
  }

  /**
   * The declared type; members declared by the user are nullable unless they are constant or hold
   * a plain value (a built-in type or an enumeration), whose properties read and write the value
   * type itself.
   */
  protected String typeName(final Property it) {
    String type = this._classCode.typeName(it.getTypeSpecifier());
    Type t = it.getType();
    // Only enumerations and the built-in integer, real, boolean and string types count as plain
    // values.
    boolean plainValue = t instanceof EnumerationType || t == BuiltInTypes.INTEGER || t == BuiltInTypes.REAL
        || t == BuiltInTypes.BOOLEAN || t == BuiltInTypes.STRING;
    // The suffix check avoids a doubled "?": "Foo" becomes "Foo?", while "Foo?" stays as it is.
    if (!it.isConst() && !plainValue && this._csharpTypeBuilder.isUserDeclared(it) && !type.endsWith("?")) {
      return type + "?";
    }
    return type;
  }
}
