/*
 * Turns expression model objects into C# source text. code(EObject) tests the object against each
 * expression kind in turn and calls the matching _code case; every case writes its sub expressions
 * through code again. statement adds the terminating ";", and body wraps single statements in
 * braces. Expression and literal kinds without a case become C# comments, so generation goes on.
 * Only objects that are no Expression, Argument or TypeSpecifier, and null, make code throw. Type
 * names and type arguments come from ClassCode, enumerator literals from CsharpLiterals, and the
 * await feature from AsyncAwait.
 */
package com.garvolio.create.base.generator.csharp.codepattern;

import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.concepts.AsyncAwait;
import com.garvolio.create.base.generator.csharp.types.CsharpLiterals;
import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.ShiftExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TryExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.expressions.expressions.VerbatimExpression;
import com.syvilia.base.expressions.expressions.WhileExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import java.util.Arrays;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * C# text of expressions. Sub expressions are always written through {@link #code(EObject)}, so a
 * subclass that overrides the dispatcher or single cases changes nested expressions as well.
 */
public class ExpressionCode {
  @Inject
  @Extension
  protected CsharpLiterals _csharpLiterals;

  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;

  @Inject
  @Extension
  protected ExpressionExtensions _expressionExtensions;

  @Inject
  @Extension
  protected ClassCode _classCode;

  @Inject
  @Extension
  protected AsyncAwait _asyncAwait;

  /**
   * A declaration written as expression is its own name, e.g. a property read in a trace call.
   */
  public CharSequence code(final TypedDeclaration it) {
    // Goes through name, so a declaration without a name gives empty text.
    return this.name(it);
  }

  /**
   * The text of an expression written as a statement: blocks and control structures as they are,
   * anything else terminated by ";".
   */
  public CharSequence statement(final Expression it) {
    CharSequence code = this.code(it);
    // These kinds end in "}" and take no ";"; e.g. the assignment "x = 1" becomes "x = 1;", while
    // "while (c) {...}" stays as it is.
    if (it instanceof BlockExpression || it instanceof IfExpression || it instanceof WhileExpression
        || it instanceof TryExpression) {
      return code;
    }
    return code + ";";
  }

  protected CharSequence _code(final BlockExpression it) {
    StringConcatenation b = new StringConcatenation();
    b.append("{");
    b.newLine();
    for (Expression e : it.getExpressions()) {
      b.append("\t");
      // The second argument indents every following line of a multi-line statement, so each nested
      // block is indented by one more tab.
      b.append(this.statement(e), "\t");
      b.newLine();
    }
    b.append("}");
    return b;
  }

  protected CharSequence _code(final AssignmentExpression it) {
    // Without an operator the assignment is the plain "=".
    String operator = it.getOperator() == null ? "=" : it.getOperator().getLiteral();
    return this.code(it.getVarRef()) + " " + operator + " " + this.code(it.getExpression());
  }

  protected CharSequence _code(final LogicalAndExpression it) {
    return this.binary(it, "&&");
  }

  protected CharSequence _code(final LogicalOrExpression it) {
    return this.binary(it, "||");
  }

  /**
   * C# shifts by an int count only; the count (a long in the generated code) is cast to int.
   */
  protected CharSequence _code(final ShiftExpression it) {
    Expression count = it.getRightOperand();
    // These kinds are written as a single primary, so no parentheses are needed after the cast.
    // Other counts are parenthesized, because a cast binds tighter than binary operators: "a << n"
    // becomes "a << (int) n", and "a << b + 1" becomes "a << (int) (b + 1)".
    boolean primary = count instanceof PrimitiveValueExpression || count instanceof ElementReferenceExpression
        || count instanceof FeatureCall || count instanceof ParenthesizedExpression;
    String code = this.code(count).toString();
    return this.code(it.getLeftOperand()) + " " + it.getOperator() + " (int) " + (primary ? code : "(" + code + ")");
  }

  protected CharSequence _code(final BinaryExpression it) {
    return this.binary(it, null);
  }

  protected CharSequence binary(final BinaryExpression it, final String defaultOperator) {
    String operator = it.getOperator() == null ? defaultOperator : it.getOperator();
    // The operands are written as they are, with no parentheses added; grouping comes only from
    // ParenthesizedExpression nodes in the model.
    return this.code(it.getLeftOperand()) + " " + operator + " " + this.code(it.getRightOperand());
  }

  /**
   * A "-" or "+" before an operand starting with the same sign is set apart, so "- -x" does not
   * become the decrement "--x".
   */
  protected CharSequence _code(final UnaryExpression it) {
    String operand = this.code(it.getOperand()).toString();
    String operator = it.getOperator();
    // E.g. "-" before the operand "-x" gives "- -x", and "-" before "5" gives "-5".
    boolean glued = ("-".equals(operator) || "+".equals(operator)) && operand.startsWith(operator);
    return operator + (glued ? " " : "") + operand;
  }

  protected CharSequence _code(final PostFixUnaryExpression it) {
    // The operator follows the operand directly, e.g. "i++".
    return this.code(it.getOperand()) + it.getOperator();
  }

  protected CharSequence _code(final ConditionalExpression it) {
    return this.code(it.getCondition()) + " ? " + this.code(it.getTrueCase()) + " : " + this.code(it.getFalseCase());
  }

  protected CharSequence _code(final ParenthesizedExpression it) {
    return "(" + this.code(it.getExpression()) + ")";
  }

  protected CharSequence _code(final TypeCastExpression it) {
    // The outer parentheses make a following member access apply to the cast result, e.g. "((Foo)
    // x).Bar" rather than casting "x.Bar".
    return "((" + this._classCode.typeName(it.getTypeSpecifier()) + ") " + this.code(it.getOperand()) + ")";
  }

  protected CharSequence _code(final IfExpression it) {
    StringConcatenation b = new StringConcatenation();
    b.append("if (");
    b.append(this.code(it.getCondition()));
    b.append(") ");
    b.append(this.body(it.getThen()));
    if (it.getElse() != null) {
      b.append(" else ");
      // A nested if is written directly, so else-if chains stay flat as "else if (...)" instead of
      // a braced block inside the else.
      b.append(it.getElse() instanceof IfExpression ? this.code(it.getElse()) : this.body(it.getElse()));
    }
    return b;
  }

  protected CharSequence _code(final WhileExpression it) {
    return "while (" + this.code(it.getCondition()) + ") " + this.body(it.getBody());
  }

  protected CharSequence _code(final TryExpression it) {
    StringConcatenation b = new StringConcatenation();
    b.append("try ");
    b.append(this.body(it.getTryExpression()));
    if (it.getCatchExpression() != null) {
      b.append(" catch ");
      // The catch is written without an exception declaration, i.e. the general catch clause.
      b.append(this.body(it.getCatchExpression()));
    }
    // A C# try needs a catch or a finally, so without a catch a finally block is always written;
    // when there is no finally expression, body gives it empty braces.
    if (it.getFinallyExpression() != null || it.getCatchExpression() == null) {
      b.append(" finally ");
      b.append(this.body(it.getFinallyExpression()));
    }
    return b;
  }

  /**
   * A statement body as block; a single statement is wrapped in braces.
   */
  protected CharSequence body(final Expression it) {
    if (it instanceof BlockExpression) {
      return this.code(it);
    }
    StringConcatenation b = new StringConcatenation();
    b.append("{");
    b.newLine();
    // A missing statement gives empty braces, which the try and if cases rely on.
    if (it != null) {
      b.append("\t");
      b.append(this.statement(it), "\t");
      b.newLine();
    }
    b.append("}");
    return b;
  }

  protected CharSequence _code(final ReturnExpression it) {
    // No ";" here; statement adds it when the return is used as a statement.
    return it.getExpression() == null ? "return" : "return " + this.code(it.getExpression());
  }

  /**
   * (parameters) => body, the parameter types are inferred by C#.
   */
  protected CharSequence _code(final LambdaExpression it) {
    // Only the parameter names are written, e.g. "(a, b) => a + b".
    return "(" + IterableExtensions.join(it.getParameters(), ", ", (Parameter p) -> p.getName()) + ") => "
        + this.code(it.getExpression());
  }

  /**
   * A local declaration: type, name and initial value.
   */
  protected CharSequence _code(final DeclarationExpression it) {
    // Only properties are written as typed local variables; any other declaration is written as
    // its name alone.
    Declaration d = it.getDeclaration();
    if (d instanceof Property) {
      Property p = (Property) d;
      String text = this._classCode.typeName(p.getTypeSpecifier()) + " " + p.getName();
      return p.getInitialValue() == null ? text : text + " = " + this.code(p.getInitialValue());
    }
    return this.name(d);
  }

  /**
   * Without a known type the target-typed form is used: new(arguments).
   */
  protected CharSequence _code(final InitializationExpression it) {
    // E.g. arguments 1 and 2 give "new(1, 2)".
    return "new(" + this.arguments(it.getArguments()) + ")";
  }

  /**
   * The referenced element, a call with its arguments for operations, and the array selectors.
   * Enumerators are qualified by their enumeration.
   */
  protected CharSequence _code(final ElementReferenceExpression it) {
    EObject ref = it.getReference();
    StringConcatenation b = new StringConcatenation();
    // Enumerators referenced directly get their literal from CsharpLiterals, which the class
    // comment describes as qualified by the enumeration.
    if (ref instanceof Enumerator) {
      b.append(this._csharpLiterals.asLiteral((Enumerator) ref));
    } else {
      b.append(this.name(ref));
    }
    // An operation reference gets parentheses even when it is not flagged as a call, so a
    // reference to an operation without arguments still becomes "Foo()".
    if (it.isOperationCall() || ref instanceof Operation) {
      b.append("(" + this.arguments(it.getArguments()) + ")");
    }
    if (it.isArrayAccess()) {
      // Each selector gets its own brackets, e.g. "a[i][j]".
      for (Expression index : it.getArraySelector()) {
        b.append("[" + this.code(index) + "]");
      }
    }
    return b;
  }

  protected CharSequence _code(final FeatureCall it) {
    StringConcatenation b = new StringConcatenation();
    // Without an owner only the feature is written, with no leading dot.
    if (it.getOwner() != null) {
      b.append(this.code(it.getOwner()));
      b.append(".");
    }
    EObject feature = it.getFeature();
    if (feature instanceof Enumerator) {
      // Unlike in element references, an enumerator feature is written by its plain name after the
      // owner's text, e.g. "Color.Red".
      b.append(((Enumerator) feature).getName());
    } else {
      b.append(this.name(feature));
    }
    if (it.isOperationCall() || feature instanceof Operation) {
      b.append("(" + this.arguments(it.getArguments()) + ")");
    }
    return b;
  }

  /**
   * An awaited call is "await &lt;call&gt;"; other meta calls are the owner followed by the
   * capitalized meta feature.
   */
  protected CharSequence _code(final MetaCall it) {
    // The feature is compared by identity with the await feature that AsyncAwait provides.
    if (it.getFeature() == this._asyncAwait.await()) {
      return "await " + this.code(it.getOwner());
    }
    String feature = this.name(it.getFeature());
    // No dot is put between owner and feature: owner "timer" with feature "elapsed" gives
    // "timerElapsed"; a feature without a name leaves the owner alone.
    return this.code(it.getOwner()) + (feature.isEmpty() ? "" : Character.toUpperCase(feature.charAt(0)) + feature.substring(1));
  }

  protected CharSequence _code(final Argument it) {
    return this.code(it.getValue());
  }

  protected String arguments(final List<Argument> arguments) {
    // Each argument goes through code, whose Argument case writes the argument's value.
    return IterableExtensions.join(arguments, ", ", (Argument a) -> this.code(a).toString());
  }

  protected CharSequence _code(final PrimitiveValueExpression it) {
    return this.code(it.getValue());
  }

  protected CharSequence _code(final BoolLiteral it) {
    return Boolean.toString(it.isValue());
  }

  protected CharSequence _code(final IntLiteral it) {
    // Decimal digits, with a leading "-" for negative values.
    return Long.toString(it.getValue());
  }

  protected CharSequence _code(final HexLiteral it) {
    // E.g. 255 gives "0xFF"; a negative value gives all 16 hex digits of its two's complement.
    return "0x" + Long.toHexString(it.getValue()).toUpperCase();
  }

  protected CharSequence _code(final BinaryLiteral it) {
    // E.g. 5 gives "0b101".
    return "0b" + Long.toBinaryString(it.getValue());
  }

  protected CharSequence _code(final DoubleLiteral it) {
    // Double.toString always writes a fraction or exponent, e.g. 2 gives "2.0", so C# reads it as
    // a double.
    return Double.toString(it.getValue());
  }

  protected CharSequence _code(final FloatLiteral it) {
    // The "F" suffix makes C# read it as a float, e.g. 1.5 gives "1.5F".
    return Float.toString(it.getValue()) + "F";
  }

  protected CharSequence _code(final NullLiteral it) {
    return "null";
  }

  protected CharSequence _code(final StringLiteral it) {
    String value = it.getValue() == null ? "" : it.getValue();
    // Backslashes are escaped first, so the backslashes added by the later replacements are not
    // doubled; e.g. a"b becomes "a\"b". A null value is written as a literal with no characters.
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
        .replace("\t", "\\t") + "\"";
  }

  protected CharSequence _code(final Literal it) {
    // Reached only by literal kinds without a case of their own; the comment keeps the generated
    // code compilable and shows the gap.
    return "/* cannot generate code for literal " + it.eClass().getName() + " */";
  }

  /**
   * The time value in milliseconds, the unit of the timer service.
   */
  protected CharSequence _code(final TimeEventSpec it) {
    CharSequence value = this.code(it.getValue());
    // Without a unit the value is taken as milliseconds, and so is any unit not listed below.
    String unit = it.getUnit() == null ? "ms" : it.getUnit();
    switch (unit) {
      case "s":
        // The parentheses keep the value's own operators together, e.g. "a + b" in seconds gives
        // "(a + b) * 1000", and 500 "us" gives "(500) / 1000".
        return "(" + value + ") * 1000";
      case "us":
        return "(" + value + ") / 1000";
      case "ns":
        return "(" + value + ") / 1000000";
      default:
        return value;
    }
  }

  protected CharSequence _code(final VerbatimExpression it) {
    // The verbatim text is written unchanged; a missing text gives empty output.
    return it.getCode() == null ? "" : it.getCode();
  }

  /**
   * Expressions of other kinds: an event value is the value expression; anything else becomes a C#
   * comment, so generation goes on and the gap is visible in the code.
   */
  protected CharSequence _code(final Expression it) {
    // The dispatcher has no case of its own for event value references, so they are handled in
    // this fallback.
    if (it instanceof EventValueReferenceExpression) {
      return this.code(((EventValueReferenceExpression) it).getValue());
    }
    return "/* cannot generate code for " + it.eClass().getName() + " */";
  }

  protected CharSequence _code(final TypeSpecifier it) {
    return this._classCode.typeName(it);
  }

  /**
   * Type arguments written after a type literal in a constructor call: the arguments of a closed
   * generic type, or the parameters of a generic class; empty otherwise.
   */
  protected CharSequence specifyGenericType(final Type type) {
    // The type arguments come entirely from ClassCode.typeArguments.
    return this._classCode.typeArguments(type);
  }

  protected String name(final EObject it) {
    // A named element without a name gives empty text. Other objects are written by toString, and
    // null by empty text.
    if (it instanceof NamedElement) {
      String name = ((NamedElement) it).getName();
      return name == null ? "" : name;
    }
    return it == null ? "" : it.toString();
  }

  /**
   * The tests run in order and the first match wins, so LogicalAndExpression and
   * LogicalOrExpression, which are passed on as BinaryExpressions, come before BinaryExpression,
   * and the catch-all Literal and Expression cases come after the concrete kinds.
   */
  public CharSequence code(final EObject it) {
    if (it instanceof BinaryLiteral) {
      return _code((BinaryLiteral) it);
    } else if (it instanceof MetaCall) {
      return _code((MetaCall) it);
    } else if (it instanceof ElementReferenceExpression) {
      return _code((ElementReferenceExpression) it);
    } else if (it instanceof FeatureCall) {
      return _code((FeatureCall) it);
    } else if (it instanceof HexLiteral) {
      return _code((HexLiteral) it);
    } else if (it instanceof LogicalAndExpression) {
      return _code((LogicalAndExpression) it);
    } else if (it instanceof LogicalOrExpression) {
      return _code((LogicalOrExpression) it);
    } else if (it instanceof PostFixUnaryExpression) {
      return _code((PostFixUnaryExpression) it);
    } else if (it instanceof ShiftExpression) {
      return _code((ShiftExpression) it);
    } else if (it instanceof WhileExpression) {
      return _code((WhileExpression) it);
    } else if (it instanceof AssignmentExpression) {
      return _code((AssignmentExpression) it);
    } else if (it instanceof BinaryExpression) {
      return _code((BinaryExpression) it);
    } else if (it instanceof BlockExpression) {
      return _code((BlockExpression) it);
    } else if (it instanceof BoolLiteral) {
      return _code((BoolLiteral) it);
    } else if (it instanceof ConditionalExpression) {
      return _code((ConditionalExpression) it);
    } else if (it instanceof DeclarationExpression) {
      return _code((DeclarationExpression) it);
    } else if (it instanceof DoubleLiteral) {
      return _code((DoubleLiteral) it);
    } else if (it instanceof FloatLiteral) {
      return _code((FloatLiteral) it);
    } else if (it instanceof IfExpression) {
      return _code((IfExpression) it);
    } else if (it instanceof InitializationExpression) {
      return _code((InitializationExpression) it);
    } else if (it instanceof IntLiteral) {
      return _code((IntLiteral) it);
    } else if (it instanceof LambdaExpression) {
      return _code((LambdaExpression) it);
    } else if (it instanceof NullLiteral) {
      return _code((NullLiteral) it);
    } else if (it instanceof ParenthesizedExpression) {
      return _code((ParenthesizedExpression) it);
    } else if (it instanceof PrimitiveValueExpression) {
      return _code((PrimitiveValueExpression) it);
    } else if (it instanceof ReturnExpression) {
      return _code((ReturnExpression) it);
    } else if (it instanceof StringLiteral) {
      return _code((StringLiteral) it);
    } else if (it instanceof TimeEventSpec) {
      return _code((TimeEventSpec) it);
    } else if (it instanceof TryExpression) {
      return _code((TryExpression) it);
    } else if (it instanceof TypeCastExpression) {
      return _code((TypeCastExpression) it);
    } else if (it instanceof UnaryExpression) {
      return _code((UnaryExpression) it);
    } else if (it instanceof VerbatimExpression) {
      return _code((VerbatimExpression) it);
    } else if (it instanceof Literal) {
      return _code((Literal) it);
    } else if (it instanceof Argument) {
      return _code((Argument) it);
    } else if (it instanceof Expression) {
      return _code((Expression) it);
    } else if (it instanceof TypeSpecifier) {
      return _code((TypeSpecifier) it);
    } else {
      // null matches none of the tests, so it ends here as well.
      throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(it).toString());
    }
  }
}
