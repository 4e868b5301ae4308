/*
 * Produces C# snippets for event handling in the generated state machine. One method clears an
 * event by assigning false to the event's rendered expression, and two others emit calls of the
 * GetNextEvent method. Event expressions are rendered through the injected C# expression code
 * generator.
 */
package com.garvolio.create.statechart.generator.csharp.codepattern;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.transformation.EventBufferTransformation;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.extensions.GeneratorPredicate;
import com.syvilia.sct.generator.core.submodules.lifecycle.EventCode;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 *
 * Generate code to handle events
 *
 */
@SuppressWarnings("restriction")
public class CsharpStatemachineEventCode implements EventCode
{
	
	@Inject @Extension protected SExecExtensions _sExecExtensions;
	
	@Inject @Extension protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
	
	@Inject @Extension protected GeneratorPredicate _generatorPredicate;
	
	@Inject @Extension protected CsharpStatemachineExpressionCode _csharpStatemachineExpressionCode;
	
	@Inject @Extension protected EventProcessing _eventProcessing;
	
	@Inject @Extension protected ExpressionBuilder _expressionBuilder;
	
	@Inject @Extension protected ExpressionExtensions _expressionExtensions;
	
	@Inject @Extension protected StatemachineClass _statemachineClass;
	
	@Inject @Extension protected OriginTracing _originTracing;
	
	@Inject @Extension protected Literals _literals;
	
	@Inject @Extension protected EventBufferTransformation _eventBufferTransformation;

	/**
	 * Renders the event expression and assigns false to it, so an event rendered as e becomes the
	 * statement e = false; followed by a line break.
	 */
	public CharSequence eventClearCode(final ExecutionFlow flow, final Expression event) {
		StringConcatenation _builder = new StringConcatenation();
		{
			CharSequence _code = _csharpStatemachineExpressionCode.code(event);
			_builder.append(_code);
			_builder.append(" = false;");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	/**
	 * Emits GetNextEvent(); as a full statement ending in a line break, for places where the call
	 * stands on its own line.
	 */
	public CharSequence eventNextCode(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		{
			_builder.append("GetNextEvent");
			_builder.append("();");
			_builder.newLineIfNotEmpty();
		}
		return _builder;
	}

	/**
	 * Emits GetNextEvent() with no semicolon or line break, so callers can embed the call inside a
	 * larger expression.
	 */
	public CharSequence getNextEventCode(final ExecutionFlow it) {
		StringConcatenation _builder = new StringConcatenation();
		{
			_builder.append("GetNextEvent");
			_builder.append("()");
		}
		return _builder;
	}

	public CharSequence eventMoveCode(final ExecutionFlow flow, final Expression source, final Expression target) {
		return null;
	}
}
