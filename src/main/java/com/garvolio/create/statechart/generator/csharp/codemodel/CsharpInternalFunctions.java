/*
 * Builds the C# source text for a state machine's internal functions from an execution flow model.
 * functionImplementations walks the flow in a fixed order. It emits check, effect, entry action,
 * exit action, enter sequence and exit sequence steps, then react steps not held by an
 * ExecutionState, then react methods, then the flow's other methods minus five event-processing
 * ones, then non-Method operations among the flow's features. Steps pass through toImplementation
 * and functionImplementation, and operations pass through toDefinitions and implementation. The
 * class keeps no state of its own beyond its injected helpers.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.concepts.Documentation;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.concepts.AsyncAwait;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpStatemachineExpressionCode;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.templates.SexecGenerator;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * All helpers arrive by field injection, so an instance built with plain new rather than through
 * the injector has every field null and fails on first use.
 */
@SuppressWarnings("all")
public class CsharpInternalFunctions {
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected SexecGenerator _sexecGenerator;
  
  @Inject
  @Extension
  protected EventProcessing _eventProcessing;
  
  /**
   * Supplies the C# type names for method return and parameter types and for operation return
   * types.
   */
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected CsharpVisibility _csharpVisibility;
  
  @Inject
  @Extension
  protected CsharpStatemachineExpressionCode _csharpStatemachineExpressionCode;
  
  @Inject
  @Extension
  protected Documentation _documentation;
  
  /**
   * Used only for the parameter types in expression-bodied operations, where
   * _iCodegenTypeSystemAccess is used everywhere else.
   */
  @Inject
  @Extension
  protected Literals _literals;

  /**
   * Decides whether an operation signature gets the async keyword.
   */
  @Inject
  @Extension
  protected AsyncAwait _asyncAwait;
  
  /**
   * The sections are appended in the order the C# members appear in the output. Each is followed
   * by newLineIfNotEmpty, so a section that renders to nothing adds no blank line.
   */
  public CharSequence functionImplementations(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("// implementations of all internal functions");
    _builder.newLine();
    CharSequence _implementation = this.toImplementation(this._sExecExtensions.checkFunctions(flow));
    _builder.append(_implementation);
    _builder.newLineIfNotEmpty();
    CharSequence _implementation_1 = this.toImplementation(this._sExecExtensions.effectFunctions(flow));
    _builder.append(_implementation_1);
    _builder.newLineIfNotEmpty();
    CharSequence _implementation_2 = this.toImplementation(this._sExecExtensions.entryActionFunctions(flow));
    _builder.append(_implementation_2);
    _builder.newLineIfNotEmpty();
    CharSequence _implementation_3 = this.toImplementation(this._sExecExtensions.exitActionFunctions(flow));
    _builder.append(_implementation_3);
    _builder.newLineIfNotEmpty();
    CharSequence _implementation_4 = this.toImplementation(this._sExecExtensions.enterSequenceFunctions(flow));
    _builder.append(_implementation_4);
    _builder.newLineIfNotEmpty();
    CharSequence _implementation_5 = this.toImplementation(this._sExecExtensions.exitSequenceFunctions(flow));
    _builder.append(_implementation_5);
    _builder.newLineIfNotEmpty();
    // React steps whose direct container is an ExecutionState are left out of this section; only
    // those held elsewhere in the flow are rendered.
    final Functions.Function1<Step, Boolean> _function = (Step it) -> {
      EObject _eContainer = it.eContainer();
      return Boolean.valueOf((!(_eContainer instanceof ExecutionState)));
    };
    CharSequence _implementation_6 = this.toImplementation(IterableExtensions.<Step>toList(IterableExtensions.<Step>filter(this._sExecExtensions.reactFunctions(flow), _function)));
    _builder.append(_implementation_6);
    _builder.newLineIfNotEmpty();
    // The type filter keeps only the Operation instances among the react methods before they are
    // rendered.
    CharSequence _definitions = this.toDefinitions(Iterables.<Operation>filter(this._sExecExtensions.reactMethods(flow), Operation.class));
    _builder.append(_definitions);
    _builder.newLineIfNotEmpty();
    final Functions.Function1<Operation, Boolean> _function_1 = (Operation it) -> {
      // Each candidate is compared against the five event-processing methods that EventProcessing
      // returns for this flow, and any match is skipped. The list is rebuilt for every operation
      // tested.
      boolean _contains = Collections.<Method>unmodifiableList(CollectionLiterals.<Method>newArrayList(this._eventProcessing.swapIncomingEvents(flow), this._eventProcessing.clearInEvents(flow), this._eventProcessing.swapInternalEvents(flow), this._eventProcessing.clearInternalEvents(flow), this._eventProcessing.clearCurrentInEvents(flow))).contains(it);
      return Boolean.valueOf((!_contains));
    };
    CharSequence _definitions_1 = this.toDefinitions(IterableExtensions.<Operation>filter(Iterables.<Operation>filter(this._sExecExtensions.methods(flow), Operation.class), _function_1));
    _builder.append(_definitions_1);
    _builder.newLineIfNotEmpty();
    // Operations that are Method instances are dropped here, so this section renders only the
    // other operation kinds among the flow's features.
    final Functions.Function1<Operation, Boolean> _function_2 = (Operation it) -> {
      return Boolean.valueOf((!(it instanceof Method)));
    };
    CharSequence _definitions_2 = this.toDefinitions(IterableExtensions.<Operation>filter(Iterables.<Operation>filter(flow.getFeatures(), Operation.class), _function_2));
    _builder.append(_definitions_2);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Renders each operation via the implementation dispatcher and follows it with a line break if
   * needed plus one blank line. An empty iterable yields empty text.
   */
  public CharSequence toDefinitions(final Iterable<Operation> methods) {
    StringConcatenation _builder = new StringConcatenation();
    {
      for(final Operation m : methods) {
        CharSequence _implementation = this.implementation(m);
        _builder.append(_implementation);
        _builder.newLineIfNotEmpty();
        _builder.newLine();
      }
    }
    return _builder;
  }
  
  /**
   * Same layout as toDefinitions but typed to Method. Dispatch still goes through implementation,
   * which routes each element to the Method form.
   */
  public CharSequence toMethodDefinitions(final Iterable<Method> methods) {
    StringConcatenation _builder = new StringConcatenation();
    {
      for(final Method m : methods) {
        CharSequence _implementation = this.implementation(m);
        _builder.append(_implementation);
        _builder.newLineIfNotEmpty();
        _builder.newLine();
      }
    }
    return _builder;
  }
  
  /**
   * The name is taken unchanged when the method sits directly in the state machine class.
   * Otherwise its short name from the naming service is used with the first letter upper-cased, so
   * a short name of "x" becomes "X".
   */
  protected CharSequence _implementation(final Method method) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _methodModifier = this.methodModifier(method);
    _builder.append(_methodModifier);
    _builder.append(" ");
    String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(method.getTypeSpecifier());
    _builder.append(_targetLanguageName);
    _builder.append(" ");
    {
      boolean _isStatemachineClass = this._statemachineClass.isStatemachineClass(method.eContainer());
      if (_isStatemachineClass) {
        String _name = method.getName();
        _builder.append(_name);
      } else {
        String _firstUpper = StringExtensions.toFirstUpper(this._iNamingService.getShortName(method));
        _builder.append(_firstUpper);
      }
    }
    _builder.append("(");
    {
      EList<Parameter> _parameters = method.getParameters();
      boolean _hasElements = false;
      // Parameter separator logic: a leading space is written before every type, and
      // appendImmediate puts ", " right after the previous identifier. Two parameters (int a, int
      // b) therefore come out as "( int a, int b)".
      for(final Parameter p : _parameters) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(", ", "");
        }
        _builder.append(" ");
        String _targetLanguageName_1 = this._iCodegenTypeSystemAccess.getTargetLanguageName(p.getTypeSpecifier());
        _builder.append(_targetLanguageName_1);
        _builder.append(" ");
        String _asIdentifier = this._iNamingService.asIdentifier(p.getName());
        _builder.append(_asIdentifier);
      }
    }
    _builder.append(") {");
    _builder.newLineIfNotEmpty();
    // The body code is appended with a tab indent, so every line of a multi-line body gets one
    // tab, not just the first.
    _builder.append("	");
    CharSequence _code = this._sexecGenerator.code(method.getBody());
    _builder.append(_code, "\t");
    _builder.newLineIfNotEmpty();
    _builder.append("}");
    _builder.newLine();
    return _builder;
  }
  
  protected CharSequence _implementation(final Operation operation) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("/* ");
    String _documentation = this._documentation.documentation(operation);
    _builder.append(_documentation);
    _builder.append(" */");
    _builder.newLineIfNotEmpty();
    CharSequence _methodModifier = this.methodModifier(operation);
    _builder.append(_methodModifier);
    // A Task returning operation (thread-safe triggerWithoutEvent) awaits its semaphore guard.
    _builder.append(this._asyncAwait.isAsync(operation) ? " async " : " ");
    String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(operation.getTypeSpecifier());
    _builder.append(_targetLanguageName);
    _builder.append(" ");
    String _firstUpper = StringExtensions.toFirstUpper(operation.getName());
    _builder.append(_firstUpper);
    _builder.append("(");
    {
      EList<Parameter> _parameters = operation.getParameters();
      boolean _hasElements = false;
      // Unlike the Method form, no leading space is written here, and types come from Literals.
      // Two parameters therefore give "(int a, int b)".
      for(final Parameter p : _parameters) {
        if (!_hasElements) {
          _hasElements = true;
        } else {
          _builder.appendImmediate(", ", "");
        }
        String _asLiteral = this._literals.asLiteral(p.getTypeSpecifier());
        _builder.append(_asLiteral);
        _builder.append(" ");
        String _asIdentifier = this._iNamingService.asIdentifier(p.getName());
        _builder.append(_asIdentifier);
      }
    }
    _builder.append(") ");
    // The expression code is appended directly after ") " with no braces added here, so whatever
    // the expression code renders forms the member body.
    CharSequence _code = this._csharpStatemachineExpressionCode.code(operation.getImplementation());
    _builder.append(_code);
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Each step becomes one C# function via the functionImplementation dispatcher. The functions end
   * with their own blank line, so only a line break is added between them.
   */
  public CharSequence toImplementation(final Iterable<Step> steps) {
    StringConcatenation _builder = new StringConcatenation();
    {
      for(final Step s : steps) {
        CharSequence _functionImplementation = this.functionImplementation(s);
        _builder.append(_functionImplementation);
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * A Check becomes a parameterless private bool method that returns its condition. Its short name
   * is used as is, while other steps get the first letter upper-cased.
   */
  protected CharSequence _functionImplementation(final Check check) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this._sexecGenerator.stepComment(check);
    _builder.append(_stepComment);
    _builder.newLineIfNotEmpty();
    _builder.append("private bool ");
    String _shortName = this._iNamingService.getShortName(check);
    _builder.append(_shortName);
    _builder.append("()");
    _builder.newLineIfNotEmpty();
    _builder.append("{");
    _builder.newLine();
    _builder.append("	");
    _builder.append("return ");
    // The condition code is indented with a tab like the surrounding body, then the statement is
    // closed with the semicolon after it.
    CharSequence _code = this._sexecGenerator.code(check);
    _builder.append(_code, "\t");
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    _builder.append("}");
    _builder.newLine();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Any non-Check step becomes a parameterless private void method whose body is the step's code.
   * A short name "x" is emitted as "X()".
   */
  protected CharSequence _functionImplementation(final Step step) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _stepComment = this._sexecGenerator.stepComment(step);
    _builder.append(_stepComment);
    _builder.newLineIfNotEmpty();
    _builder.append("private void ");
    String _firstUpper = StringExtensions.toFirstUpper(this._iNamingService.getShortName(step));
    _builder.append(_firstUpper);
    _builder.append("()");
    _builder.newLineIfNotEmpty();
    _builder.append("{");
    _builder.newLine();
    _builder.append("	");
    CharSequence _code = this._sexecGenerator.code(step);
    _builder.append(_code, "\t");
    _builder.newLineIfNotEmpty();
    _builder.append("}");
    _builder.newLine();
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Only two outcomes exist: public when CsharpVisibility reports the operation as public,
   * otherwise private. No static or other modifiers are produced here.
   */
  protected CharSequence methodModifier(final Operation operation) {
    CharSequence _xifexpression = null;
    boolean _isPublic = this._csharpVisibility.isPublic(operation);
    if (_isPublic) {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("public");
      _xifexpression = _builder;
    } else {
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("private");
      _xifexpression = _builder_1;
    }
    return _xifexpression;
  }
  
  /**
   * Method is tested before the general case because a Method is also an Operation; reversing the
   * tests would route every Method to the expression form. A null argument throws
   * IllegalArgumentException with the message "Unhandled parameter types: [null]".
   */
  @XbaseGenerated
  public CharSequence implementation(final Operation method) {
    if (method instanceof Method) {
      return _implementation((Method)method);
    } else if (method != null) {
      return _implementation(method);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(method).toString());
    }
  }
  
  /**
   * Check is tested first since it is also a Step; every other non-null step takes the void-method
   * form. A null step throws IllegalArgumentException listing "[null]".
   */
  @XbaseGenerated
  public CharSequence functionImplementation(final Step check) {
    if (check instanceof Check) {
      return _functionImplementation((Check)check);
    } else if (check != null) {
      return _functionImplementation(check);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(check).toString());
    }
  }
}
