/*
 * Turns statechart execution-model steps into C# source text. The public code method picks a _code
 * overload by the runtime type of a step. Most overloads build a StringConcatenation and call code
 * again for nested steps, so a whole step tree is rendered recursively, with indentation passed as
 * the second argument of append. State changes are emitted as writes of enumerator literals into
 * the state configuration vector and the history vector, at offsets taken from the model. Timer
 * calls name an event by its index in a list of time events that is fetched once and then kept in
 * a field.
 */
package com.garvolio.create.statechart.generator.csharp.codepattern;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.concepts.TimerService;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineFunctions;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.templates.SexecGenerator;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.DoWhile;
import com.syvilia.sct.model.sexec.EnterState;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExitState;
import com.syvilia.sct.model.sexec.HistoryEntry;
import com.syvilia.sct.model.sexec.If;
import com.syvilia.sct.model.sexec.LocalVariableDefinition;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.SaveHistory;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.StateCase;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.Statement;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.concepts.MicroStep;
import com.syvilia.sct.model.sexec.concepts.SuperStep;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.util.SgraphExtensions;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IntegerRange;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("restriction")
public class CsharpFlowCode extends SexecGenerator
{

	@Inject @Extension protected StateEnum _stateEnum;

	@Inject @Extension protected INamingService _iNamingService;

	@Inject @Extension protected TimerService _timerService;
	
	@Inject @Extension protected SuperStep _superStep;

	@Inject @Extension protected MicroStep _microStep;

	@Inject @Extension protected Literals _literals;

	@Inject @Extension protected CsharpStatemachineFunctions _csharpStatemachineFunctions;

	@Inject @Extension protected SgraphExtensions _sgraphExtensions;
	
	/**
	 * Time events of the flow, filled on the first getTimeEvents call and reused afterwards; an
	 * event's position in this list is the timer id passed to the set and unset calls.
	 */
	private List<TimeEvent> timeEvents;

	/**
	 * Emits a C# switch over one slot: when the switch has a history region it reads the history
	 * vector at that region's offset, otherwise the state configuration vector at the switch's own
	 * index.
	 */
	protected CharSequence _code(StateSwitch it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  ExecutionRegion _historyRegion = it.getHistoryRegion();
	  boolean _tripleNotEquals = (_historyRegion != null);
	  if (_tripleNotEquals) {
	    builder.append("switch (historyVector[");
	    int _offset = it.getHistoryRegion().getHistoryVector().getOffset();
	    builder.append(_offset);
	    builder.append("]) {");
	    builder.newLineIfNotEmpty();
	  } else {
	    builder.append("switch (");
	    {
	      CharSequence _stateConfVector = this._csharpStatemachineFunctions.stateConfVector();
	      builder.append(_stateConfVector);
	    }
	    builder.append("[");
	    int _stateConfigurationIdx = it.getStateConfigurationIdx();
	    builder.append(_stateConfigurationIdx);
	    builder.append("]) {");
	    builder.newLineIfNotEmpty();
	  }
	  {
	    EList<StateCase> _cases = it.getCases();
	    // Each case label is the state's enumerator literal; a case with no step still gets its
	    // break, which C# needs because it does not allow falling through from one case into the
	    // next.
	    for(final StateCase _case : _cases) {
	      builder.append("case ");
	      String _asLiteral = this._literals.asLiteral(this._stateEnum.enumerator(_case.getState()));
	      builder.append(_asLiteral);
	      builder.append(":");
	      builder.newLineIfNotEmpty();
	      builder.append("	");
	      {
	        Step _step = _case.getStep();
	        boolean _tripleNotEquals_1 = (_step != null);
	        if (_tripleNotEquals_1) {
	          CharSequence _code = this.code(_case.getStep());
	          // The second argument indents every line of the nested code by one tab, so
	          // multi-line step code stays under its case label.
	          builder.append(_code, "	");
	        }
	      }
	      builder.newLineIfNotEmpty();
	      builder.append("	");
	      builder.append("break;");
	      builder.newLine();
	    }
	  }
	  // A default branch holding only a break closes every switch, so values matched by no case do
	  // nothing.
	  builder.append("default:");
	  builder.newLine();
	  builder.append("	");
	  builder.append("break;");
	  builder.newLine();
	  builder.append("}");
	  builder.newLine();
	}
	return builder;
	}
	
	/**
	 * Emits a call that starts a timer with these arguments: this machine, the event's index among
	 * the flow's time events, the time value expression and whether the event repeats.
	 */
	protected CharSequence _code(ScheduleTimeEvent it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  CharSequence _stepComment = this.stepComment(it);
	  builder.append(_stepComment);
	  builder.newLineIfNotEmpty();
	  {
	    String _timerService = this._timerService.timerService();
	    builder.append(_timerService);
	    builder.append(".");
	    String _setTimer = this._timerService.setTimer();
	    builder.append(_setTimer);
	    builder.append("(this, ");
	    // The index is the event's position in the list cached by getTimeEvents, so scheduling and
	    // unscheduling one event use the same id; for example the flow's third time event gets 2.
	    int _indexOf = this.getTimeEvents(it).indexOf(it.getTimeEvent());
	    builder.append(_indexOf);
	    builder.append(", ");
	    CharSequence _code = this._typeSystemAccessExpressionCode.code(it.getTimeValue());
	    builder.append(_code);
	    builder.append(", ");
	    boolean _isPeriodic = it.getTimeEvent().isPeriodic();
	    // Periodic events pass the C# literal true, all others pass false.
	    if (_isPeriodic) {
	      builder.append("true");
	    } else {
	      builder.append("false");
	    }
	    builder.append(");");
	    builder.newLineIfNotEmpty();
	  }
	  CharSequence _traceCode = this._traceCodeGenerator.traceCode(it);
	  builder.append(_traceCode);
	  builder.newLineIfNotEmpty();
	}
	return builder;
	}
	
	protected CharSequence _code(UnscheduleTimeEvent it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  CharSequence _stepComment = this.stepComment(it);
	  builder.append(_stepComment);
	  builder.newLineIfNotEmpty();
	  {
	    String _timerService = this._timerService.timerService();
	    builder.append(_timerService);
	    builder.append(".");
	    String _unsetTimer = this._timerService.unsetTimer();
	    builder.append(_unsetTimer);
	    builder.append("(this, ");
	    // Uses the same index lookup as scheduling, so the unset call names the timer that the
	    // matching set call started.
	    int _indexOf = this.getTimeEvents(it).indexOf(it.getTimeEvent());
	    builder.append(_indexOf);
	    builder.append(");");
	    builder.newLineIfNotEmpty();
	  }
	  CharSequence _traceCode = this._traceCodeGenerator.traceCode(it);
	  builder.append(_traceCode);
	  builder.newLineIfNotEmpty();
	}
	return builder;
	}
	
	protected CharSequence _code(Call it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  // Calls the step's generated method by its short name with the first letter raised, so a
	  // short name enterA becomes the statement EnterA();
	  String _firstUpper = StringExtensions.toFirstUpper(this._iNamingService.getShortName(it.getStep()));
	  builder.append(_firstUpper);
	  builder.append("();");
	}
	return builder;
	}
	
	/**
	 * Yields a boolean C# expression: the condition's code, or the literal true when the check has
	 * no condition, so a missing guard always passes.
	 */
	protected CharSequence _code(Check it)
	{
	CharSequence _xifexpression = null;
	Expression _condition = it.getCondition();
	boolean _tripleNotEquals = (_condition != null);
	if (_tripleNotEquals) {
	  StringConcatenation builder = new StringConcatenation();
	  CharSequence _code = this._typeSystemAccessExpressionCode.code(it.getCondition());
	  builder.append(_code);
	  {
	    Expression _condition_1 = it.getCondition();
	    // Argument expressions get an explicit comparison appended, so a condition rendered as X
	    // becomes X == true.
	    if ((_condition_1 instanceof ArgumentExpression)) {
	      builder.append(" == true");
	    }
	  }
	  _xifexpression = builder;
	} else {
	  StringConcatenation builder_1 = new StringConcatenation();
	  builder_1.append("true");
	  _xifexpression = builder_1;
	}
	return _xifexpression;
	}
	
	/**
	 * Renders a reference to a check as a call of the check's generated method, named by its short
	 * name and preceded by the reference's comment; with no referenced check it yields true.
	 */
	protected CharSequence _code(CheckRef it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  Check _check = it.getCheck();
	  boolean _tripleNotEquals = (_check != null);
	  if (_tripleNotEquals) {
	    String _comment = it.getComment();
	    builder.append(_comment);
	    String _shortName = this._iNamingService.getShortName(it.getCheck());
	    builder.append(_shortName);
	    builder.append("()");
	  } else {
	    builder.append("true");
	  }
	}
	return builder;
	}
	
	protected CharSequence _code(If it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  CharSequence _stepComment = this.stepComment(it);
	  builder.append(_stepComment);
	  builder.newLineIfNotEmpty();
	  builder.append("if (");
	  // The check's code is trimmed so that whitespace and line breaks around the nested template
	  // output do not end up inside the parentheses.
	  String _trim = this.code(it.getCheck()).toString().trim();
	  builder.append(_trim);
	  builder.append(") {");
	  builder.newLineIfNotEmpty();
	  builder.append("	");
	  CharSequence _code = this.code(it.getThenStep());
	  builder.append(_code, "	");
	  builder.newLineIfNotEmpty();
	  builder.append("}");
	  {
	    // The else branch is written only when an else step exists; otherwise the output ends
	    // right after the closing brace of the then block.
	    Step _elseStep = it.getElseStep();
	    boolean _tripleNotEquals = (_elseStep != null);
	    if (_tripleNotEquals) {
	      builder.append(" else {");
	      builder.newLineIfNotEmpty();
	      builder.append("			");
	      CharSequence _code_1 = this.code(it.getElseStep());
	      builder.append(_code_1, "			");
	      builder.newLineIfNotEmpty();
	      builder.append("	");
	      builder.append("}");
	      builder.newLine();
	    }
	  }
	}
	return builder;
	}
	
	/**
	 * Emits a do-while loop, so the body runs once before the check is first evaluated; the
	 * check's code goes into the condition untrimmed.
	 */
	protected CharSequence _code(DoWhile it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  CharSequence _stepComment = this.stepComment(it);
	  builder.append(_stepComment);
	  builder.newLineIfNotEmpty();
	  builder.append("do { ");
	  builder.newLine();
	  builder.append("	");
	  CharSequence _code = this.code(it.getBody());
	  builder.append(_code, "	");
	  builder.newLineIfNotEmpty();
	  builder.append("} while (");
	  CharSequence _code_1 = this.code(it.getCheck());
	  builder.append(_code_1);
	  builder.append(");");
	  builder.newLineIfNotEmpty();
	}
	return builder;
	}
	
	/**
	 * Marks a state as active by writing its enumerator into every slot from the state's first to
	 * its last state vector position.
	 */
	protected CharSequence _code(EnterState it)
	{
	CharSequence _xblockexpression = null;
	{
	  final int firstPos = this._sExecExtensions.statevectorFirstPosition(it.getState());
	  final int lastPos = this._sExecExtensions.statevectorLastPosition(it.getState());
	  StringConcatenation builder = new StringConcatenation();
	  {
	    CharSequence _stepComment = this.stepComment(it);
	    builder.append(_stepComment);
	    builder.newLineIfNotEmpty();
	  }
	  {
	    // IntegerRange includes both ends, so a state at positions 2 to 3 produces two
	    // assignments, and one whose first and last positions are equal produces one.
	    IntegerRange _upTo = new IntegerRange(firstPos, lastPos);
	    for(final Integer i : _upTo) {
	      {
	        CharSequence _stateConfVector = this._csharpStatemachineFunctions.stateConfVector();
	        builder.append(_stateConfVector);
	        builder.append("[");
	        builder.append(i);
	        builder.append("] = ");
	        String _asLiteral = this._literals.asLiteral(this._stateEnum.enumerator(it.getState()));
	        builder.append(_asLiteral);
	        builder.append(";");
	        builder.newLineIfNotEmpty();
	      }
	    }
	  }
	  {
	    // Only when the flow needs it does the entry also store the state's first slot as the
	    // current state vector position.
	    boolean _needsStateVectorPosition = this._microStep.needsStateVectorPosition(this._sExecExtensions.flow(it));
	    if (_needsStateVectorPosition) {
	      builder.append("stateConfVectorPosition");
	      builder.append(" = ");
	      builder.append(firstPos);
	      builder.append(";");
	      builder.newLineIfNotEmpty();
	    }
	  }
	  {
	    // The code for the flow's state-changed step is appended after the vector writes, so in
	    // the generated method it runs after the new values are set.
	    CharSequence _code = this.code(this._superStep._stateChanged(this._sExecExtensions.flow(it)));
	    builder.append(_code);
	    builder.newLineIfNotEmpty();
	  }
	  _xblockexpression = builder;
	}
	return _xblockexpression;
	}

	/**
	 * Leaves a state by overwriting its slots with the parent state's enumerator, or with the
	 * flow's no-state enumerator when the source element has no parent state.
	 */
	protected CharSequence _code(ExitState it)
	{
	CharSequence _xblockexpression = null;
	{
	  String _xifexpression = null;
	  RegularState _parentState = this._sgraphExtensions.parentState(it.getState().getSourceElement());
	  boolean _tripleNotEquals = (_parentState != null);
	  if (_tripleNotEquals) {
	    _xifexpression = this._literals.asLiteral(this._stateEnum.enumerator(_parentState));
	  } else {
	    _xifexpression = this._literals.asLiteral(this._stateEnum.noStateEnumerator(this._sExecExtensions.flow(it)));
	  }
	  final String stateName = _xifexpression;
	  final int firstPos = this._sExecExtensions.statevectorFirstPosition(it.getState());
	  final int lastPos = this._sExecExtensions.statevectorLastPosition(it.getState());
	  StringConcatenation builder = new StringConcatenation();
	  {
	    CharSequence _stepComment = this.stepComment(it);
	    builder.append(_stepComment);
	    builder.newLineIfNotEmpty();
	  }
	  {
	    IntegerRange _upTo = new IntegerRange(firstPos, lastPos);
	    for(final Integer i : _upTo) {
	      {
	        CharSequence _stateConfVector = this._csharpStatemachineFunctions.stateConfVector();
	        builder.append(_stateConfVector);
	        builder.append("[");
	        builder.append(i);
	        builder.append("] = ");
	        builder.append(stateName);
	        builder.append(";");
	        builder.newLineIfNotEmpty();
	      }
	    }
	  }
	  {
	    boolean _needsStateVectorPosition = this._microStep.needsStateVectorPosition(this._sExecExtensions.flow(it));
	    if (_needsStateVectorPosition) {
	      builder.append("stateConfVectorPosition");
	      builder.append(" = ");
	      // Unlike entry, exit stores the state's last slot as the position, so a state spanning
	      // slots 1 to 2 leaves stateConfVectorPosition at 2.
	      builder.append(lastPos);
	      builder.append(";");
	      builder.newLineIfNotEmpty();
	    }
	  }
	  _xblockexpression = builder;
	}
	return _xblockexpression;
	}

	/**
	 * Restores from history when the region's history slot differs from the no-state value;
	 * otherwise the initial step runs instead, but only when one is given.
	 */
	protected CharSequence _code(HistoryEntry it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  CharSequence _stepComment = this.stepComment(it);
	  builder.append(_stepComment);
	  builder.newLineIfNotEmpty();
	  builder.append("if (historyVector[");
	  int _offset = it.getRegion().getHistoryVector().getOffset();
	  builder.append(_offset);
	  builder.append("] != ");
	  String _asLiteral = this._literals.asLiteral(this._stateEnum.noStateEnumerator(this._sExecExtensions.flow(it)));
	  builder.append(_asLiteral);
	  builder.append(") {");
	  builder.newLineIfNotEmpty();
	  builder.append("	");
	  CharSequence _code = this.code(it.getHistoryStep());
	  builder.append(_code, "	");
	  builder.newLineIfNotEmpty();
	  builder.append("} ");
	  {
	    Step _initialStep = it.getInitialStep();
	    boolean _tripleNotEquals = (_initialStep != null);
	    if (_tripleNotEquals) {
	      builder.append("else {");
	      builder.newLineIfNotEmpty();
	      builder.append("			");
	      CharSequence _code_1 = this.code(it.getInitialStep());
	      builder.append(_code_1, "			");
	      builder.newLineIfNotEmpty();
	      builder.append("}");
	    }
	  }
	  builder.newLineIfNotEmpty();
	}
	return builder;
	}
	
	/**
	 * Copies the value at the region's first state vector slot into its history slot, which
	 * HistoryEntry code later compares with no-state and StateSwitch code can switch on.
	 */
	protected CharSequence _code(SaveHistory it)
	{
	StringConcatenation builder = new StringConcatenation();
	{
	  CharSequence _stepComment = this.stepComment(it);
	  builder.append(_stepComment);
	  builder.newLineIfNotEmpty();
	  builder.append("historyVector[");
	  int _offset = it.getRegion().getHistoryVector().getOffset();
	  builder.append(_offset);
	  builder.append("] = ");
	  {
	    CharSequence _stateConfVector = this._csharpStatemachineFunctions.stateConfVector();
	    builder.append(_stateConfVector);
	  }
	  builder.append("[");
	  int _offset_1 = it.getRegion().getStateVector().getOffset();
	  builder.append(_offset_1);
	  builder.append("];");
	  builder.newLineIfNotEmpty();
	}
	return builder;
	}
	
	/**
	 * Fills the cache from the flow of the first step passed in, then returns that same list for
	 * every later step on this instance.
	 */
	private List<TimeEvent> getTimeEvents(final Step it) {
	  if (timeEvents == null) {
	    timeEvents = _sExecExtensions.getTimeEvents(_sExecExtensions.flow(it));
	  }
	  return timeEvents;
	}
	
	/**
	 * The first matching instanceof wins, so the order matters wherever one tested type is a
	 * subtype of another; any other non-null element goes to the general _code overload, and null
	 * raises IllegalArgumentException.
	 */
	@Override
	@XbaseGenerated
	public CharSequence code(final NamedElement it) {
	  if (it instanceof CheckRef) {
	    return _code((CheckRef)it);
	  } else if (it instanceof Call) {
	    return _code((Call)it);
	  } else if (it instanceof Check) {
	    return _code((Check)it);
	  } else if (it instanceof DoWhile) {
	    return _code((DoWhile)it);
	  } else if (it instanceof EnterState) {
	    return _code((EnterState)it);
	  } else if (it instanceof Execution) {
	    return _code((Execution)it);
	  } else if (it instanceof ExitState) {
	    return _code((ExitState)it);
	  } else if (it instanceof HistoryEntry) {
	    return _code((HistoryEntry)it);
	  } else if (it instanceof If) {
	    return _code((If)it);
	  } else if (it instanceof LocalVariableDefinition) {
	    return _code((LocalVariableDefinition)it);
	  } else if (it instanceof SaveHistory) {
	    return _code((SaveHistory)it);
	  } else if (it instanceof ScheduleTimeEvent) {
	    return _code((ScheduleTimeEvent)it);
	  } else if (it instanceof Sequence) {
	    return _code((Sequence)it);
	  } else if (it instanceof StateSwitch) {
	    return _code((StateSwitch)it);
	  } else if (it instanceof Statement) {
	    return _code((Statement)it);
	  } else if (it instanceof Trace) {
	    return _code((Trace)it);
	  } else if (it instanceof UnscheduleTimeEvent) {
	    return _code((UnscheduleTimeEvent)it);
	  } else if (it instanceof Reaction) {
	    return _code((Reaction)it);
	  } else if (it != null) {
	    return _code(it);
	  } else {
	    throw new IllegalArgumentException("Unhandled parameter types: " +
	      Arrays.<Object>asList(it).toString());
	  }
	}
}
