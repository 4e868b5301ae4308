/*
 * Checks how the injector's C# expression code renders statechart expression models as C# source.
 * Expression trees are built by hand with the expression factory and builders, rendered with code
 * for expressions or statement for blocks, and compared as whole strings. The tests cover literal
 * forms, operator nesting, the casts and null handling C# needs, then references, calls,
 * enumerators and control statements.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codepattern.ExpressionCode;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.UnaryExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.generator.core.GeneratorHostModule;
import com.syvilia.sct.model.sgen.SGenFactory;
import org.junit.jupiter.api.Test;

/** The bound expression code (the C# statemachine's), as the generator gets it from the injector. */
class ExpressionCodeTest {
  /**
   * JUnit Jupiter creates a new instance for each test method, so each test gets its own injector
   * and no rendering state is shared between tests.
   */
  private final Injector injector = Guice.createInjector(
      new GeneratorHostModule(SGenFactory.eINSTANCE.createGeneratorEntry(), false), new CsharpGeneratorModule());
  private final ExpressionCode code = injector.getInstance(ExpressionCode.class);
  private final ExpressionsFactory factory = ExpressionsFactory.eINSTANCE;
  private final ExpressionBuilder eb = new ExpressionBuilder();
  private final TypeBuilder tb = new TypeBuilder();
  /**
   * Integer variable used as the operand in most expressions. It renders as plain x.
   */
  private final Property x = tb._variable("x", tb._integer());

  private String code(final Expression e) {
    return code.code(e).toString();
  }

  /**
   * Wraps a literal in a primitive value expression so it can be passed to code as an Expression.
   */
  private PrimitiveValueExpression value(final Literal literal) {
    PrimitiveValueExpression e = factory.createPrimitiveValueExpression();
    e.setValue(literal);
    return e;
  }

  private String literal(final Literal literal) {
    return code(value(literal));
  }

  @Test
  void literalsAreCsharpLiteralsOfTheirType() {
    // Each literal kind keeps its own C# form. For example, hex 255 gives 0xFF, binary 5 gives
    // 0b101, the double 1e10 gives 1.0E10, the float 0.5 gets an F suffix, and integer 42 gets L
    // because integer literals are long.
    var hex = factory.createHexLiteral();
    hex.setValue(255);
    var bin = factory.createBinaryLiteral();
    bin.setValue(5);
    var real = factory.createDoubleLiteral();
    real.setValue(1e10);
    FloatLiteral f = factory.createFloatLiteral();
    f.setValue(0.5f);
    var text = factory.createStringLiteral();
    // The text holds two quote marks, a backslash and a newline. In the output each is escaped,
    // and the newline becomes backslash n.
    text.setValue("say \"hi\"\\\n");
    assertEquals("42L", code(eb._integer(42)));
    assertEquals("true", code(eb._true()));
    assertEquals("0xFF", literal(hex));
    assertEquals("0b101", literal(bin));
    assertEquals("1.0E10", literal(real));
    assertEquals("0.5F", literal(f));
    assertEquals("\"say \\\"hi\\\"\\\\\\n\"", literal(text));
    assertEquals("null", literal(factory.createNullLiteral()));
  }

  @Test
  void operatorsKeepTheStructureOfTheModel() {
    // Builds !true || true ? -x : (x + 1) * 2 from nodes. The expected string has parentheses only
    // where the model has a parenthesized node.
    UnaryExpression neg = unary("-", eb._ref(x));
    BinaryExpression plus = binary(factory.createBinaryExpression(), eb._ref(x), "+", eb._integer(1));
    ParenthesizedExpression paren = factory.createParenthesizedExpression();
    paren.setExpression(plus);
    // The operator stays null, and the expected output still shows ||, so the node's kind decides
    // the written operator.
    LogicalOrExpression or = binary(factory.createLogicalOrExpression(), unary("!", eb._true()), null, eb._true());
    ConditionalExpression cond = factory.createConditionalExpression();
    cond.setCondition(or);
    cond.setTrueCase(neg);
    cond.setFalseCase(binary(factory.createBinaryExpression(), paren, "*", eb._integer(2)));
    assertEquals("!true || true ? -x : (x + 1L) * 2L", code(cond));
    // an unset (null) user declared boolean condition selects the false case
    ConditionalExpression userCond = factory.createConditionalExpression();
    userCond.setCondition(eb._ref(injector.getInstance(CsharpTypeBuilder.class)._user_declared(tb._variable("flag", tb._boolean()))));
    userCond.setTrueCase(eb._integer(1));
    userCond.setFalseCase(eb._integer(2));
    assertEquals("(flag ?? false) ? 1L : 2L", code(userCond));
    // ADD_ASSIGN renders as += with spaces around it, and the right side keeps its L suffix.
    assertEquals("x += 1L", code(eb._assign(eb._ref(x), AssignmentOperator.ADD_ASSIGN, eb._integer(1))));
    // a minus before a negated operand is no decrement
    assertEquals("- -x", code(unary("-", unary("-", eb._ref(x)))));
    // C# shifts by an int count only, the integer literals are long
    assertEquals("x << (int) 2L", code(binary(factory.createShiftExpression(), eb._ref(x), "<<", eb._integer(2))));
    // A compound count is parenthesised after the cast, as (int) (x + 1L), so the cast covers the
    // whole sum and not x alone.
    assertEquals("x >> (int) (x + 1L)", code(binary(factory.createShiftExpression(), eb._ref(x), ">>",
        binary(factory.createBinaryExpression(), eb._ref(x), "+", eb._integer(1)))));
  }

  @Test
  void referencesCallsAndStatements() {
    Operation op = tb._op("op", tb._void());
    ComplexType type = tb._complexType("T");
    Property y = tb._variable("y", tb._integer());
    type.getFeatures().add(y);
    EnumerationType states = TypesFactory.eINSTANCE.createEnumerationType();
    states.setName("State");
    Enumerator a = TypesFactory.eINSTANCE.createEnumerator();
    a.setName("A");
    states.getEnumerator().add(a);
    // A call without arguments renders as op() and one with arguments as op(1L, x). Below, a
    // dotted reference renders as x.y and an enumerator as State.A, qualified by its enumeration's
    // name.
    assertEquals("op() + op(1L, x)", code(binary(factory.createBinaryExpression(), eb._ref(op), "+",
        eb._ref(op, eb._integer(1), eb._ref(x)))));
    assertEquals("x.y == State.A", code(binary(factory.createBinaryExpression(), eb._dot(eb._ref(x), y), "==",
        eb._ref(a))));
    // statement renders the block in braces, with one tab per nesting level. Both if branches get
    // braces, each expression ends with a semicolon, and the return has no value.
    IfExpression ifElse = factory.createIfExpression();
    ifElse.setCondition(eb._true());
    ifElse.setThen(eb._dot(eb._ref(x), op));
    ifElse.setElse(eb._assign(eb._ref(x), eb._integer(0)));
    assertEquals("{\n\tif (true) {\n\t\tx.op();\n\t} else {\n\t\tx = 0L;\n\t}\n\treturn;\n}",
        code.statement(eb._block(ifElse, factory.createReturnExpression())).toString());
  }

  /**
   * Builds a unary expression whose operator is given as text, such as - or !.
   */
  private UnaryExpression unary(final String operator, final Expression operand) {
    UnaryExpression e = factory.createUnaryExpression();
    e.setOperator(operator);
    e.setOperand(operand);
    return e;
  }

  /**
   * The generic parameter lets the caller pass the concrete node, whether binary, shift or
   * logical-or, and get the same typed node back. The operator may be null, as for the logical-or
   * node.
   */
  private <T extends BinaryExpression> T binary(final T e, final Expression left, final String operator, final Expression right) {
    e.setLeftOperand(left);
    e.setOperator(operator);
    e.setRightOperand(right);
    return e;
  }
}
