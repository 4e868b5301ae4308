/*
 * Turns expression model elements into C# source text for a state machine, building on a base
 * expression generator and overriding the cases where C# needs different output. The public code
 * method picks the matching _code overload by the element's runtime type. Each overload builds its
 * text with StringConcatenation and calls code again on child expressions, so the output is put
 * together recursively. Meta calls go through a second dispatcher, metaCode, which chooses by both
 * the feature and its owner expression. Injected helpers supply naming, type inference, tracing,
 * state enumerators and the event handler type; the shown overloads only read these fields and
 * keep no state between calls.
 */
package com.garvolio.create.statechart.generator.csharp.codepattern;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.csharp.codepattern.ExpressionCode;
import com.garvolio.create.base.generator.csharp.concepts.AsyncAwait;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineNaming;
import com.garvolio.create.statechart.generator.csharp.transformation.OutPropertyEventHandler;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DeclarationExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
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
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.TraceAnnotations;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.codemodel.StatemachineFunctions;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;

import java.util.Arrays;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * The _code overloads are reached through code, not called directly, so a new case needs both an
 * overload and a branch in code, placed before any branch for a type it extends.
 */
@SuppressWarnings("all")
public class CsharpStatemachineExpressionCode extends ExpressionCode {
  /**
   * Keyword put in front of each constructor call built for an initialization expression, so the
   * text starts as "new", a space, the type literal, then the parenthesized arguments.
   */
  private static final String CONSTRUCTOR = "new";
  
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected StatemachineFunctions _statemachineFunctions;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  /**
   * Infers the type of an initialization expression, and that type decides which of its branches
   * runs.
   */
  @Inject
  @Extension
  protected ITypeSystemInferrer _iTypeSystemInferrer;
  
  /**
   * Used here only to list the features of a complex type; the Property members among them fix the
   * argument order of a named constructor call.
   */
  @Inject
  @Extension
  protected EventBuffer _eventBuffer;
  
  /**
   * Maps a state to the enumerator whose literal is passed to the active state check.
   */
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  /**
   * Decides whether a referenced element is traced, which switches element references to trace
   * text.
   */
  @Inject
  @Extension
  protected TraceAnnotations _traceAnnotations;
  
  /**
   * Gives the origin of a traced reference, and that origin, not the reference, is handed to the
   * trace code builder.
   */
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  /**
   * Builds the replacement text for traced references from an origin and either "value" or
   * "null!".
   */
  @Inject
  @Extension
  protected CsharpTraceCode _csharpTraceCode;
  
  /**
   * Supplies the property that marks an await meta call, compared by identity in _metaCode.
   */
  @Inject
  @Extension
  protected AsyncAwait _asyncAwait;
  
  /**
   * Supplies the one complex type whose initializations are emitted as bare argument lists,
   * compared by identity.
   */
  @Inject
  @Extension
  protected OutPropertyEventHandler _outPropertyEventHandler;
  
  /**
   * For arrays in C# the value is wrapped into {@code new <type>[...]}
   * instead of a simple array initialization.
   */
  protected CharSequence _code(final PrimitiveValueExpression it) {
    // Only a value held directly by a typed declaration with an array type specifier is wrapped.
    // Any other container, and declarations of non-array type, fall through to the base output.
    // For example, if the type literal is "long" and the base code is "3", the result is "new
    // long[3]".
    CharSequence _xifexpression = null;
    EObject _eContainer = it.eContainer();
    if ((_eContainer instanceof TypedDeclaration)) {
      CharSequence _xblockexpression = null;
      {
        EObject _eContainer_1 = it.eContainer();
        final TypedDeclaration typedContainer = ((TypedDeclaration) _eContainer_1);
        CharSequence _xifexpression_1 = null;
        TypeSpecifier _typeSpecifier = typedContainer.getTypeSpecifier();
        if ((_typeSpecifier instanceof ArrayTypeSpecifier)) {
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("new ");
          String _asLiteral = this._csharpLiterals.asLiteral(typedContainer.getTypeSpecifier());
          _builder.append(_asLiteral);
          _builder.append("[");
          CharSequence _code = super._code(it);
          _builder.append(_code);
          _builder.append("]");
          _xifexpression_1 = _builder;
        } else {
          _xifexpression_1 = super._code(it);
        }
        _xblockexpression = _xifexpression_1;
      }
      _xifexpression = _xblockexpression;
    } else {
      _xifexpression = super._code(it);
    }
    return _xifexpression;
  }
  
  /**
   * For conditional expressions we need to use the null coalesence operator
   * in the C# syntax in cases only user declared booleans are used.
   */
  protected CharSequence _code(final ConditionalExpression it) {
    CharSequence _xifexpression = null;
    // The test looks at the feature or reference behind the condition. Only when that is user
    // declared is the null coalescing form built, e.g. "(flag ?? false) ? a : b"; otherwise the
    // base form is used unchanged.
    boolean _isUserDeclared = this._csharpTypeBuilder.isUserDeclared(this._expressionExtensions.featureOrReference(it.getCondition()));
    if (_isUserDeclared) {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("(");
      CharSequence _code = this.code(it.getCondition());
      _builder.append(_code);
      // The condition is treated as false when it is null, so an unset user declared boolean
      // selects the false case.
      _builder.append(" ?? false) ? ");
      CharSequence _code_1 = this.code(it.getTrueCase());
      _builder.append(_code_1);
      _builder.append(" : ");
      CharSequence _code_2 = this.code(it.getFalseCase());
      _builder.append(_code_2);
      _xifexpression = _builder;
    } else {
      _xifexpression = super._code(it);
    }
    return _xifexpression;
  }
  
  /**
   * We need to compare conditions explicitly to bool to avoid
   * compile errors when only user declared booleans are used.
   */
  protected CharSequence _code(final ParenthesizedExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("(");
    CharSequence _code = this.code(it.getExpression());
    _builder.append(_code);
    {
      // Only a parenthesized operand held directly by a logical and/or gets the explicit
      // comparison, so an operand "(x)" there becomes "(x == true)". Parentheses anywhere else
      // keep just their inner code.
      if (((it.eContainer() instanceof LogicalAndExpression) || (it.eContainer() instanceof LogicalOrExpression))) {
        _builder.append(" == true");
      }
    }
    _builder.append(")");
    return _builder;
  }
  
  /**
   * If the type is the out property event handler type, only the
   * arguments are generated.
   * 
   * If the initialization is a complex type specification, try to expand the use of
   * initializers. If all arguments are named, they are passed to the constructor
   * in the order of the type's properties. Otherwise the arguments are passed
   * as given to the constructor of the generic type.
   * 
   * If the type is no complex type, check if the initialization happens
   * for a property. If so expand the given argument list into a constructor
   * call.
   * 
   * If both of the above fail, return default InitializationExpression representation
   * of super class.
   */
  protected CharSequence _code(final InitializationExpression it) {
    // The inferred type picks the branch. It stays reassignable because the property branch below
    // replaces it with the property's declared type.
    Type originType = this._iTypeSystemInferrer.infer(it).getType();
    CharSequence _switchResult = null;
    final ComplexType eventHandlerType = this._outPropertyEventHandler._event_handler();
    // The event handler type is matched by identity. For it the result is only the argument codes
    // joined by commas, with no "new" and no type, e.g. integer arguments 1 and 2 give "1L,2L".
    boolean _equals = (originType == eventHandlerType);
    if (_equals) {
      StringConcatenation _builder = new StringConcatenation();
      EList<Argument> _arguments = it.getArguments();
      boolean _hasElements = false;
      for(final Argument a : _arguments) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          // appendImmediate puts the separator straight after the previous argument, so lists come
          // out as "a,b" with no space, and an empty argument list gives empty text.
          _builder.appendImmediate(",", "");
        }
        Expression _value = a.getValue();
        CharSequence _code = this.code(_value);
        _builder.append(_code);
      }
      _switchResult = _builder;
    } else {
      CharSequence typeResult = null;
      if (((originType != null) && (originType instanceof ComplexType))) {
        CharSequence complexResult = null;
        Functions.Function1<Argument,Boolean> _function = (Argument it_1) -> {
          return Boolean.valueOf(((it_1.getParameter() != null) && (it_1.getParameter().getName() != null)));
        };
        // The named form is chosen only when every argument has a parameter with a non-null name;
        // a single positional argument sends the whole call to the positional form.
        boolean _forall = IterableExtensions.forall(it.getArguments(), _function);
        if (_forall) {
          StringConcatenation _builder_1 = new StringConcatenation();
          _builder_1.append(CsharpStatemachineExpressionCode.CONSTRUCTOR);
          _builder_1.append(" ");
          String _asLiteral = this._csharpLiterals.asLiteral(originType);
          _builder_1.append(_asLiteral);
          _builder_1.append("(");
          // Argument order follows the type's Property features, not the written order. For
          // properties a then b and arguments b = 2, a = 1, the output is "new ", the type
          // literal, then "(1L,2L)". Only Property features are iterated, so an argument naming
          // anything else is not emitted.
          Iterable<Property> _filter = Iterables.<Property>filter(this._eventBuffer.features(originType), Property.class);
          boolean _hasElements_1 = false;
          for(final Property p : _filter) {
            if (!_hasElements_1) {
              _hasElements_1 = true;
            } else {
              _builder_1.appendImmediate(",", "");
            }
            final Functions.Function1<Argument,Boolean> _function_1 = (Argument it_1) -> {
              String _name = it_1.getParameter().getName();
              String _name_1 = p.getName();
              return Boolean.valueOf(_name.equals(_name_1));
            };
            // When several arguments name the same property, head takes the first of them in
            // written order.
            CharSequence _code = this.code(IterableExtensions.<Argument>head(IterableExtensions.<Argument>filter(it.getArguments(), _function_1)).getValue());
            _builder_1.append(_code);
          }
          _builder_1.append(")");
          complexResult = _builder_1;
        } else {
          // With any unnamed argument the arguments keep their written order. specifyGenericType
          // adds its output between the type literal and the opening parenthesis.
          StringConcatenation _builder_2 = new StringConcatenation();
          _builder_2.append(CsharpStatemachineExpressionCode.CONSTRUCTOR);
          _builder_2.append(" ");
          String _asLiteral_1 = this._csharpLiterals.asLiteral(originType);
          _builder_2.append(_asLiteral_1);
          CharSequence _specifyGenericType = this.specifyGenericType(originType);
          _builder_2.append(_specifyGenericType);
          _builder_2.append("(");
          EList<Argument> _arguments_1 = it.getArguments();
          boolean _hasElements_2 = false;
          for(final Argument a_1 : _arguments_1) {
            if (!_hasElements_2) {
              _hasElements_2 = true;
            } else {
              _builder_2.appendImmediate(",", "");
            }
            Expression _value_1 = a_1.getValue();
            CharSequence _code = this.code(_value_1);
            _builder_2.append(_code);
          }
          _builder_2.append(")");
          complexResult = _builder_2;
        }
        typeResult = complexResult;
      } else {
        CharSequence typeResult_1 = null;
        // For an inferred type that is not complex, or is unknown, only an initialization held
        // directly by a property is expanded. The constructor type then comes from the property's
        // declared type specifier instead of the inferred one.
        EObject _eContainer = it.eContainer();
        if ((_eContainer instanceof Property)) {
          CharSequence _xblockexpression = null;
          {
            EObject _eContainer_1 = it.eContainer();
            originType = ((Property) _eContainer_1).getTypeSpecifier().getType();
            StringConcatenation _builder_3 = new StringConcatenation();
            _builder_3.append(CsharpStatemachineExpressionCode.CONSTRUCTOR);
            _builder_3.append(" ");
            String _asLiteral_2 = this._csharpLiterals.asLiteral(originType);
            _builder_3.append(_asLiteral_2);
            _builder_3.append("(");
            EList<Argument> _arguments_2 = it.getArguments();
            boolean _hasElements_3 = false;
            for(final Argument a_2 : _arguments_2) {
              if (!_hasElements_3) {
                _hasElements_3 = true;
              } else {
                _builder_3.appendImmediate(",", "");
              }
              Expression _value_2 = a_2.getValue();
              CharSequence _code_1 = this.code(_value_2);
              _builder_3.append(_code_1);
            }
            _builder_3.append(")");
            _xblockexpression = _builder_3;
          }
          typeResult_1 = _xblockexpression;
        } else {
          // Neither a complex type nor a property container, so the base representation is kept.
          typeResult_1 = super._code(it);
        }
        typeResult = typeResult_1;
      }
      _switchResult = typeResult;
    }
    return _switchResult;
  }
  
  /**
   * Generates a call of the state active check for the referenced state.
   */
  protected CharSequence _code(final ActiveStateReferenceExpression it) {
    StringConcatenation _builder = new StringConcatenation();
    // Output is a call of the active state check, named by the statemachine functions, with the
    // referenced state's enumerator literal as its only argument.
    String _isStateActiveName = this._statemachineFunctions.isStateActiveName();
    _builder.append(_isStateActiveName);
    _builder.append("(");
    String _asLiteral = this._csharpLiterals.asLiteral(this._stateEnum.enumerator(it.getValue()));
    _builder.append(_asLiteral);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * If the referenced element is traced (see {@link TraceAnnotations#trace(EObject)})
   * and has a value, any reference to it is replaced with the traced value.
   * {@link SExecExtensions#hasValue(EObject)} can be used both for input and output values.
   * 
   * Otherwise if the element is traced without valued traces, replace its value with <code> null! </code>.
   */
  protected String _code(final ElementReferenceExpression it) {
    // The check runs on the reference, but the text built for a traced element comes from its
    // origin. hasValue chooses between the "value" form and the C# null-forgiving "null!" form.
    EObject ref = it.getReference();
    {
      final boolean traced = this._traceAnnotations.trace(ref);
      if (traced) {
        boolean _hasValue = this._sExecExtensions.hasValue(ref);
        if (_hasValue) {
          Object _origin = this._originTracing.origin(ref);
          return this._csharpTraceCode.traceCode(((EObject) _origin), "value").toString();
        } else {
          Object _origin_1 = this._originTracing.origin(ref);
          return this._csharpTraceCode.traceCode(((EObject) _origin_1), "null!").toString();
        }
      }
    }
    // Untraced references keep the base output, turned into a String to match this overload's
    // return type.
    return super._code(it).toString();
  }
  
  /**
   * Builds API meta calls.
   */
  protected String _code(final MetaCall it) {
    // The feature and its owner expression both take part in choosing the metaCode overload.
    Expression _owner = it.getOwner();
    return this.metaCode(it.getFeature(), _owner);
  }
  
  /**
   * fallback message
   */
  protected String _metaCode(final EObject it, final Expression exp) {
    // Output is a C# block comment naming the feature and owner by their toString. Generation goes
    // on, and the unsupported call shows in the output instead of failing.
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("/* cant generate meta code for ");
    _builder.append(it);
    _builder.append(" of ");
    _builder.append(exp);
    _builder.append(" */");
    return _builder.toString();
  }
  
  /**
   * Awaiting code results in a {@code await expression}. Other meta calls on
   * operation call are included as the expression followed by the capitalized
   * property name.
   */
  protected String _metaCode(final Property it, final ArgumentExpression exp) {
    // The await property is matched by identity. It gives the property name, a space, then the
    // owner code. Any other property appends its capitalized name directly to the owner code, e.g.
    // owner code "op()" and property "done" give "op()Done".
    String _xifexpression = null;
    Property _await = this._asyncAwait.await();
    boolean _tripleEquals = (it == _await);
    if (_tripleEquals) {
      StringConcatenation _builder = new StringConcatenation();
      String _name = it.getName();
      _builder.append(_name);
      _builder.append(" ");
      CharSequence _code = this.code(exp);
      _builder.append(_code);
      _xifexpression = _builder.toString();
    } else {
      StringConcatenation _builder_1 = new StringConcatenation();
      CharSequence _code_1 = this.code(exp);
      _builder_1.append(_code_1);
      String _firstUpper = StringExtensions.toFirstUpper(it.getName());
      _builder_1.append(_firstUpper);
      _xifexpression = _builder_1.toString();
    }
    return _xifexpression;
  }
  
  /**
   * Floating point representation of C# have a suffix &quot;F&quot; or &quot;f&quot;.
   */
  protected CharSequence _code(final FloatLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    // Float.toString writes the shortest decimal that reads back as the same float, e.g. 2.5
    // becomes "2.5F". Large or tiny values use exponent form, such as "1.0E10F".
    String _string = Float.valueOf(it.getValue()).toString();
    _builder.append(_string);
    _builder.append("F");
    return _builder;
  }
  
  /**
   * Integer values also need to be converted to long in the C# space.
   */
  protected CharSequence _code(final IntLiteral it) {
    StringConcatenation _builder = new StringConcatenation();
    // The value is written in full decimal with the long suffix, e.g. 42 becomes "42L", so C#
    // types the literal as long.
    String _string = Long.valueOf(it.getValue()).toString();
    _builder.append(_string);
    _builder.append("L");
    return _builder;
  }
  
  @XbaseGenerated
  public CharSequence code(final EObject it) {
    if (it instanceof BinaryLiteral) {
      return _code((BinaryLiteral)it);
    } else if (it instanceof MetaCall) {
      return _code((MetaCall)it);
    } else if (it instanceof ElementReferenceExpression) {
      return _code((ElementReferenceExpression)it);
    } else if (it instanceof FeatureCall) {
      return _code((FeatureCall)it);
    } else if (it instanceof HexLiteral) {
      return _code((HexLiteral)it);
    } else if (it instanceof LogicalAndExpression) {
      return _code((LogicalAndExpression)it);
    } else if (it instanceof LogicalOrExpression) {
      return _code((LogicalOrExpression)it);
    } else if (it instanceof PostFixUnaryExpression) {
      return _code((PostFixUnaryExpression)it);
    } else if (it instanceof ShiftExpression) {
      return _code((ShiftExpression)it);
    } else if (it instanceof WhileExpression) {
      return _code((WhileExpression)it);
    } else if (it instanceof AssignmentExpression) {
      return _code((AssignmentExpression)it);
    } else if (it instanceof BinaryExpression) {
      return _code((BinaryExpression)it);
    } else if (it instanceof BlockExpression) {
      return _code((BlockExpression)it);
    } else if (it instanceof BoolLiteral) {
      return _code((BoolLiteral)it);
    } else if (it instanceof ConditionalExpression) {
      return _code((ConditionalExpression)it);
    } else if (it instanceof DeclarationExpression) {
      return _code((DeclarationExpression)it);
    } else if (it instanceof DoubleLiteral) {
      return _code((DoubleLiteral)it);
    } else if (it instanceof FloatLiteral) {
      return _code((FloatLiteral)it);
    } else if (it instanceof IfExpression) {
      return _code((IfExpression)it);
    } else if (it instanceof InitializationExpression) {
      return _code((InitializationExpression)it);
    } else if (it instanceof IntLiteral) {
      return _code((IntLiteral)it);
    } else if (it instanceof LambdaExpression) {
      return _code((LambdaExpression)it);
    } else if (it instanceof NullLiteral) {
      return _code((NullLiteral)it);
    } else if (it instanceof ParenthesizedExpression) {
      return _code((ParenthesizedExpression)it);
    } else if (it instanceof PrimitiveValueExpression) {
      return _code((PrimitiveValueExpression)it);
    } else if (it instanceof ReturnExpression) {
      return _code((ReturnExpression)it);
    } else if (it instanceof StringLiteral) {
      return _code((StringLiteral)it);
    } else if (it instanceof TimeEventSpec) {
      return _code((TimeEventSpec)it);
    } else if (it instanceof TryExpression) {
      return _code((TryExpression)it);
    } else if (it instanceof TypeCastExpression) {
      return _code((TypeCastExpression)it);
    } else if (it instanceof UnaryExpression) {
      return _code((UnaryExpression)it);
    } else if (it instanceof VerbatimExpression) {
      return _code((VerbatimExpression)it);
    } else if (it instanceof ActiveStateReferenceExpression) {
      return _code((ActiveStateReferenceExpression)it);
    } else if (it instanceof Literal) {
      return _code((Literal)it);
    } else if (it instanceof Argument) {
      return _code((Argument)it);
    } else if (it instanceof Expression) {
      return _code((Expression)it);
    } else if (it instanceof TypeSpecifier) {
      return _code((TypeSpecifier)it);
    } else {
      // A null element matches no branch and ends here, with the message listing it as "[null]".
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  @XbaseGenerated
  public String metaCode(final EObject it, final Expression exp) {
    // The Property and ArgumentExpression pair goes to its own overload. Any other non-null pair
    // gets the fallback comment text, and a null feature or owner throws.
    if (it instanceof Property
         && exp instanceof ArgumentExpression) {
      return _metaCode((Property)it, (ArgumentExpression)exp);
    } else if (it != null
         && exp != null) {
      return _metaCode(it, exp);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, exp).toString());
    }
  }
}
