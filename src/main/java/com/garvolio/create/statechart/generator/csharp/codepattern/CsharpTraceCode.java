/*
 * Generates C# source text that reports state machine activity to a trace event raiser in the
 * generated code. Each payload is a constructor call of the form new <generic trace
 * event><Machine, StateEnum?, FeatureEnum?>(<TraceEventType>.<kind>, this-or-parent, ...), with
 * null! in the slots a given step does not use. The public entry points are traceCode(Object),
 * traceCode(EObject, Object), traceEnterCode and traceExitCode; all of them check the genmodel's
 * tracingGeneric flag first. The two notifyTrace dispatchers pick an overload by the runtime type
 * of the model element, and the first matching branch wins. machine() and the "parent." prefix
 * decide whether generated code names the machine as "this" or "parent".
 */
package com.garvolio.create.statechart.generator.csharp.codepattern;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNaming;
import com.garvolio.create.base.generator.csharp.concepts.EventRaiser;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineEvents;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpTraceEvent;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.templates.TraceCodeGenerator;
import com.syvilia.sct.generator.core.tracing.TraceEvent;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.TraceBeginRunCycle;
import com.syvilia.sct.model.sexec.TraceEndRunCycle;
import com.syvilia.sct.model.sexec.TraceReactionWillFire;
import com.syvilia.sct.model.sexec.TraceStateEntered;
import com.syvilia.sct.model.sexec.TraceStateExited;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CsharpTraceCode extends TraceCodeGenerator {
  /**
   * The injected helpers supply names and types for the emitted C#. _csharpGenmodelEntries answers
   * tracingGeneric for the inherited entry, and every public entry point tests that flag before it
   * emits anything.
   */
  @Inject
  @Extension
  protected CsharpGenmodelEntries _csharpGenmodelEntries;
  
  @Inject
  @Extension
  protected CsharpNaming _csharpNaming;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  @Inject
  @Extension
  protected EventRaiser _eventRaiser;
  
  /**
   * Supplies the generic trace event type, the trace event type enum, the per-machine feature enum
   * and feature member names that make up every payload.
   */
  @Inject
  @Extension
  protected CsharpTraceEvent _csharpTraceEvent;
  
  /**
   * Produces the C# expression that reads a property's value; it is used only as the last argument
   * of the single-argument property payload.
   */
  @Inject
  @Extension
  protected CsharpStatemachineExpressionCode _csharpStatemachineExpressionCode;
  
  @Inject
  @Extension
  protected CsharpStatemachineEvents _csharpStatemachineEvents;
  
  /**
   * Its isInNamedIface check, combined with the inherited isInNamedInterface, decides between
   * "parent" and "this" in machine() and the "parent." prefix on raiser calls.
   */
  @Inject
  @Extension
  protected Statechart2TypeTransformation _statechart2TypeTransformation;
  
  /**
   * Emits a full raiser statement such as parent.<Raiser>(<payload>); followed by a line break. It
   * does so only when generic tracing is on and the payload for this step is non-empty. For
   * example, a TraceReactionWillFire whose reaction is not a transition yields an empty payload,
   * so no statement is produced.
   */
  protected CharSequence _traceCode(final Trace it) {
    CharSequence _xblockexpression = null;
    {
      // The payload is computed here only to test it for emptiness. The text appended below comes
      // from a second dispatch on the same step.
      final CharSequence message = this.notifyTrace(it);
      StringConcatenation _builder = new StringConcatenation();
      {
        boolean _and = false;
        // Short-circuit: the payload is checked for emptiness only when tracing is on, so with
        // tracing off the result is always empty.
        boolean _tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this.entry);
        if (!_tracingGeneric) {
          _and = false;
        } else {
          boolean _isEmpty = message.isEmpty();
          boolean _not = (!_isEmpty);
          _and = _not;
        }
        if (_and) {
          {
            // The call is qualified with "parent." when either named-interface check holds. This
            // matches machine(), which passes "parent" as the traced machine in that case.
            boolean _or = false;
            boolean _isInNamedIface = this._statechart2TypeTransformation.isInNamedIface(it);
            if (_isInNamedIface) {
              _or = true;
            } else {
              boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(it);
              _or = _isInNamedInterface;
            }
            if (_or) {
              _builder.append("parent.");
            }
          }
          // The raiser name is resolved along a chain: the step's machine class, then the trace
          // event feature of that class, then its raiser, then the raiser's name.
          String _name = this._eventRaiser.eventRaiser(this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(it))).getName();
          _builder.append(_name);
          _builder.append("(");
          CharSequence _notifyTrace = this.notifyTrace(it);
          _builder.append(_notifyTrace);
          _builder.append(");");
        }
      }
      // A line break is added only when the builder holds text, so a skipped step leaves no blank
      // line.
      _builder.newLineIfNotEmpty();
      _xblockexpression = (_builder);
    }
    return _xblockexpression;
  }
  
  /**
   * Handles non-Trace elements when tracing is on by returning the bare payload from notifyTrace,
   * with no raiser call, no "parent." prefix and no semicolon. With tracing off it returns empty
   * text.
   */
  protected CharSequence _traceCode(final Object it) {
    CharSequence _xifexpression = null;
    boolean _tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this.entry);
    if (_tracingGeneric) {
      _xifexpression = this.notifyTrace(it);
    } else {
      StringConcatenation _builder = new StringConcatenation();
      _xifexpression = _builder;
    }
    return _xifexpression;
  }
  
  /**
   * Builds a raiser call for a feature access with an explicit value, for example <Raiser>(new
   * ...(..., <value>)). It emits no semicolon and no line break. The value goes to the
   * two-argument dispatcher, and the result is empty when tracing is off.
   */
  public CharSequence traceCode(final EObject it, final Object value) {
    StringConcatenation _builder = new StringConcatenation();
    {
      boolean _tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this.entry);
      if (_tracingGeneric) {
        {
          boolean _or = false;
          boolean _isInNamedIface = this._statechart2TypeTransformation.isInNamedIface(it);
          if (_isInNamedIface) {
            _or = true;
          } else {
            boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(it);
            _or = _isInNamedInterface;
          }
          if (_or) {
            _builder.append("parent.");
          }
        }
        String _name = this._eventRaiser.eventRaiser(this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(it))).getName();
        _builder.append(_name);
        _builder.append("(");
        // Dispatches on the element's type with value passed through. Event and Property put the
        // value in the last constructor slot, and Trace steps drop it.
        CharSequence _notifyTrace = this.notifyTrace(it, value);
        _builder.append(_notifyTrace);
        _builder.append(")");
      }
    }
    return _builder;
  }
  
  /**
   * Payload for a property without a given value: new G<M, S?, F?>(<Type>.<kind>, this|parent,
   * null!, F.<member>, <read expression>). The state slot is null!, and the last slot is the
   * generated code that reads the property.
   */
  protected CharSequence _notifyTrace(final Property it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("new ");
    String _name = this._csharpTraceEvent.genericTraceEvent().getName();
    _builder.append(_name);
    _builder.append("<");
    String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_1);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    // The kind member is looked up in TRACE_EVENT_TYPE_MAP using the EMF class name of the element
    // as the key. This is how the different step classes reach different members of the trace
    // event type enum.
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    // null! is the C# null-forgiving literal; here it fills the state slot, which property traces
    // do not use.
    _builder.append(", null!, ");
    EnumerationType _traceEventFeature_1 = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature_1);
    _builder.append(".");
    String _featureEnumMemberName = this._csharpTraceEvent.featureEnumMemberName(it);
    _builder.append(_featureEnumMemberName);
    _builder.append(", ");
    CharSequence _code = this._csharpStatemachineExpressionCode.code(it);
    _builder.append(_code);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * Two-argument fallback for non-null elements that are not an Event, Property or Trace. It
   * returns a fixed text instead of a constructor expression.
   */
  protected CharSequence _notifyTrace(final Object it, final Object value) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("failed attempt to trace ... ");
    return _builder;
  }
  
  /**
   * Trace steps ignore value and reuse the single-argument payload, dispatched again by their
   * concrete type.
   */
  protected CharSequence _notifyTrace(final Trace it, final Object value) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _notifyTrace = this.notifyTrace(it);
    _builder.append(_notifyTrace);
    return _builder;
  }
  
  /**
   * Same layout as the single-argument property payload, but the last slot is the caller-supplied
   * value, appended through its string form.
   */
  protected CharSequence _notifyTrace(final Property it, final Object value) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_1);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    _builder.append(", null!, ");
    EnumerationType _traceEventFeature_1 = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature_1);
    _builder.append(".");
    String _featureEnumMemberName = this._csharpTraceEvent.featureEnumMemberName(it);
    _builder.append(_featureEnumMemberName);
    _builder.append(", ");
    _builder.append(value);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * Event counterpart of the property-with-value payload. The constructor argument order is the
   * same, so a consumer reads events and properties the same way.
   */
  protected CharSequence _notifyTrace(final Event it, final Object value) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_1);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    _builder.append(", null!, ");
    EnumerationType _traceEventFeature_1 = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature_1);
    _builder.append(".");
    String _featureEnumMemberName = this._csharpTraceEvent.featureEnumMemberName(it);
    _builder.append(_featureEnumMemberName);
    _builder.append(", ");
    _builder.append(value);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * Run-cycle begin payload with only two arguments, the kind and the machine, for example new
   * G<M, S?, F?>(<Type>.<kind>, this). The trailing constructor slots are omitted rather than
   * filled with null!.
   */
  protected CharSequence _notifyTrace(final TraceBeginRunCycle it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_1);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * Identical to the begin overload except for the map key, which comes from this step's class
   * name.
   */
  protected CharSequence _notifyTrace(final TraceEndRunCycle it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_1);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    _builder.append(")");
    return _builder;
  }
  
  /**
   * State-entered payload: after the machine it passes S.<member> for the entered state, then
   * null! for the feature and value slots.
   */
  protected CharSequence _notifyTrace(final TraceStateEntered it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_1);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    _builder.append(", ");
    EnumerationType _stateEnumType_1 = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType_1);
    _builder.append(".");
    // getStateEnumFor matches by origin. If no enumerator matches it returns null, and getName()
    // then throws NullPointerException.
    Enumerator _stateEnumFor = this.getStateEnumFor(it.getState());
    String _name_6 = _stateEnumFor.getName();
    _builder.append(_name_6);
    _builder.append(", null!, null!)");
    return _builder;
  }
  
  /**
   * Mirrors the state-entered overload; only the map key, taken from the class name, differs.
   */
  protected CharSequence _notifyTrace(final TraceStateExited it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_1);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    _builder.append(", ");
    EnumerationType _stateEnumType_1 = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType_1);
    _builder.append(".");
    Enumerator _stateEnumFor = this.getStateEnumFor(it.getState());
    String _name_6 = _stateEnumFor.getName();
    _builder.append(_name_6);
    _builder.append(", null!, null!)");
    return _builder;
  }
  
  /**
   * Transition-about-to-fire payload. It is produced only when the reaction is a transition whose
   * container is an ExecutionState; in every other case the result is empty, and _traceCode(Trace)
   * then emits no statement.
   */
  protected CharSequence _notifyTrace(final TraceReactionWillFire it) {
    CharSequence _xifexpression = null;
    boolean _and = false;
    boolean _isTransition = it.getReaction().isTransition();
    if (!_isTransition) {
      _and = false;
    } else {
      EObject _eContainer = it.getReaction().eContainer();
      // The instanceof check is evaluated only for transitions and guards the casts to
      // ExecutionState below.
      _and = (_eContainer instanceof ExecutionState);
    }
    if (_and) {
      CharSequence _xblockexpression = null;
      {
        EObject _eContainer_1 = it.getReaction().eContainer();
        EObject _sourceElement = ((ExecutionState) _eContainer_1).getSourceElement();
        // The cast requires that the execution state's source element is a RegularState; any other
        // type throws ClassCastException.
        final RegularState state = ((RegularState) _sourceElement);
        // transitionId is the position of the reaction's source transition among the state's
        // outgoing transitions. For outgoing [t0, t1, t2] and a reaction from t2 it is 2, and
        // List.indexOf gives -1 if the transition is not in the list.
        final int transitionId = state.getOutgoingTransitions().indexOf(
          it.getReaction().getSourceElement());
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("new ");
        ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
        _builder.append(_genericTraceEvent);
        _builder.append("<");
        String _name_1 = this._statemachineClass.stateMachineClass(it).getName();
        _builder.append(_name_1);
        _builder.append(", ");
        EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
        _builder.append(_stateEnumType);
        _builder.append("?, ");
        EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
        _builder.append(_traceEventFeature);
        _builder.append("?>(");
        EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
        _builder.append(_traceEventType);
        _builder.append(".");
        String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
        _builder.append(_get);
        _builder.append(", ");
        CharSequence _machine = this.machine(it);
        _builder.append(_machine);
        _builder.append(", ");
        EnumerationType _stateEnumType_1 = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
        _builder.append(_stateEnumType_1);
        _builder.append(".");
        EObject _eContainer_2 = it.getReaction().eContainer();
        Enumerator _stateEnumFor = this.getStateEnumFor(((ExecutionState) _eContainer_2));
        String _name_6 = _stateEnumFor.getName();
        _builder.append(_name_6);
        // The containing state fills the state slot, the feature slot is null!, and the transition
        // index is the last argument as a plain int.
        _builder.append(", null!, ");
        _builder.append(transitionId);
        _builder.append(")");
        _xblockexpression = (_builder);
      }
      _xifexpression = _xblockexpression;
    } else {
      StringConcatenation _builder_1 = new StringConcatenation();
      _xifexpression = _builder_1;
    }
    return _xifexpression;
  }
  
  /**
   * Time-event scheduling payload. Unlike most payloads, it already includes the raiser call, the
   * semicolon and a line break. The time event is identified by its index among the flow's time
   * events: the third one gives 2, and one not in the list gives -1.
   */
  protected CharSequence _notifyTrace(final ScheduleTimeEvent it) {
    StringConcatenation _builder = new StringConcatenation();
    String _name = this._eventRaiser.eventRaiser(this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(it))).getName();
    _builder.append(_name);
    _builder.append("(new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_2 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_2);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    // Both the state and feature slots are null! because a time event is identified only by its
    // index.
    _builder.append(", null!, null!, ");
    int _indexOf = this._sExecExtensions.getTimeEvents(this._sExecExtensions.flow(it)).indexOf(it.getTimeEvent());
    _builder.append(_indexOf);
    _builder.append("));");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Same as the scheduling overload, including the raiser call and the index lookup; the kind
   * differs through the map key.
   */
  protected CharSequence _notifyTrace(final UnscheduleTimeEvent it) {
    StringConcatenation _builder = new StringConcatenation();
    String _name = this._eventRaiser.eventRaiser(this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(it))).getName();
    _builder.append(_name);
    _builder.append("(new ");
    ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
    _builder.append(_genericTraceEvent);
    _builder.append("<");
    String _name_2 = this._statemachineClass.stateMachineClass(it).getName();
    _builder.append(_name_2);
    _builder.append(", ");
    EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
    _builder.append(_stateEnumType);
    _builder.append("?, ");
    EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
    _builder.append(_traceEventFeature);
    _builder.append("?>(");
    EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
    _builder.append(_traceEventType);
    _builder.append(".");
    String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get(it.eClass().getName());
    _builder.append(_get);
    _builder.append(", ");
    CharSequence _machine = this.machine(it);
    _builder.append(_machine);
    _builder.append(", null!, null!, ");
    int _indexOf = this._sExecExtensions.getTimeEvents(this._sExecExtensions.flow(it)).indexOf(it.getTimeEvent());
    _builder.append(_indexOf);
    _builder.append("));");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Emits a raiser statement marking entry into the machine when tracing is on, and empty text
   * otherwise. The kind is looked up under the fixed key "traceEnterCode" rather than an EMF class
   * name, and only the kind and machine are passed.
   */
  public CharSequence traceEnterCode(final ExecutionFlow it) {
    CharSequence _xifexpression = null;
    boolean _tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this.entry);
    if (_tracingGeneric) {
      StringConcatenation _builder = new StringConcatenation();
      String _name = this._eventRaiser.eventRaiser(this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(it))).getName();
      _builder.append(_name);
      _builder.append("(new ");
      ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
      _builder.append(_genericTraceEvent);
      _builder.append("<");
      String _name_2 = this._statemachineClass.stateMachineClass(it).getName();
      _builder.append(_name_2);
      _builder.append(", ");
      EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
      _builder.append(_stateEnumType);
      _builder.append("?, ");
      EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
      _builder.append(_traceEventFeature);
      _builder.append("?>(");
      EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
      _builder.append(_traceEventType);
      _builder.append(".");
      String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get("traceEnterCode");
      _builder.append(_get);
      _builder.append(", ");
      CharSequence _machine = this.machine(it);
      _builder.append(_machine);
      _builder.append("));");
      _builder.newLineIfNotEmpty();
      _xifexpression = _builder;
    } else {
      StringConcatenation _builder_1 = new StringConcatenation();
      _xifexpression = _builder_1;
    }
    return _xifexpression;
  }
  
  /**
   * Exit counterpart of traceEnterCode, keyed by "traceExitCode"; it is empty when tracing is off.
   */
  public CharSequence traceExitCode(final ExecutionFlow it) {
    CharSequence _xifexpression = null;
    boolean _tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this.entry);
    if (_tracingGeneric) {
      StringConcatenation _builder = new StringConcatenation();
      String _name = this._eventRaiser.eventRaiser(this._csharpTraceEvent.traceEventForStm(this._statemachineClass.stateMachineClass(it))).getName();
      _builder.append(_name);
      _builder.append("(new ");
      ComplexType _genericTraceEvent = this._csharpTraceEvent.genericTraceEvent();
      _builder.append(_genericTraceEvent);
      _builder.append("<");
      String _name_2 = this._statemachineClass.stateMachineClass(it).getName();
      _builder.append(_name_2);
      _builder.append(", ");
      EnumerationType _stateEnumType = this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(it));
      _builder.append(_stateEnumType);
      _builder.append("?, ");
      EnumerationType _traceEventFeature = this._csharpTraceEvent.traceEventFeature(this._statemachineClass.stateMachineClass(it));
      _builder.append(_traceEventFeature);
      _builder.append("?>(");
      EnumerationType _traceEventType = this._csharpTraceEvent.traceEventType();
      _builder.append(_traceEventType);
      _builder.append(".");
      String _get = TraceEvent.TRACE_EVENT_TYPE_MAP.get("traceExitCode");
      _builder.append(_get);
      _builder.append(", ");
      CharSequence _machine = this.machine(it);
      _builder.append(_machine);
      _builder.append("));");
      _builder.newLineIfNotEmpty();
      _xifexpression = _builder;
    } else {
      StringConcatenation _builder_1 = new StringConcatenation();
      _xifexpression = _builder_1;
    }
    return _xifexpression;
  }
  
  /**
   * Finds the state enum enumerator for an execution state by following origins two levels from
   * the enumerator: from the enumerator to the element it was made from, then to that element's
   * origin. That second origin is compared with the state's own origin, and the first enumerator
   * that matches is returned.
   */
  protected Enumerator getStateEnumFor(final ExecutionState state) {
    final Functions.Function1<Enumerator, Boolean> _function = (Enumerator it) -> {
      Object _xblockexpression = null;
      {
        Object _origin = this._originTracing.origin(it);
        final EObject eObjectInState = ((EObject) _origin);
        final Object originOfEObjectInState = this._originTracing.origin(eObjectInState);
        final Object originState = this._originTracing.origin(state);
        // The comparison is reference identity (==), not equals, so the two origins must be the
        // same object.
        _xblockexpression = (originOfEObjectInState == originState);
      }
      return ((Boolean)_xblockexpression);
    };
    // IterableExtensions.head returns null when the filter matches nothing; callers call getName()
    // on the result without checking.
    return IterableExtensions.<Enumerator>head(IterableExtensions.<Enumerator>filter(this._stateEnum.stateEnum(this._statemachineClass.stateMachineClass(state)).getEnumerator(), _function));
  }
  
  /**
   * Names the traced machine in generated code: "parent" for elements inside a named iface or
   * named interface, and "this" otherwise. The second check runs only when the first is false.
   */
  protected CharSequence machine(final EObject it) {
    CharSequence _xifexpression = null;
    boolean _or = false;
    boolean _isInNamedIface = this._statechart2TypeTransformation.isInNamedIface(it);
    if (_isInNamedIface) {
      _or = true;
    } else {
      boolean _isInNamedInterface = this._sExecExtensions.isInNamedInterface(it);
      _or = _isInNamedInterface;
    }
    if (_or) {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("parent");
      _xifexpression = _builder;
    } else {
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("this");
      _xifexpression = _builder_1;
    }
    return _xifexpression;
  }
  
  /**
   * Trace steps get a raiser statement through _traceCode(Trace). Any other non-null element gets
   * the bare payload, and null throws IllegalArgumentException listing the argument.
   */
  @Override
  @XbaseGenerated
  public CharSequence traceCode(final Object it) {
    if (it instanceof Trace) {
      return _traceCode((Trace)it);
    } else if (it != null) {
      return _traceCode(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * The branches are tested in order, so an element matching several types takes the first.
   * Property comes before the trace step kinds, Expression comes near the end, other non-null
   * objects go to the generic overload, and null throws.
   */
  @XbaseGenerated
  protected CharSequence notifyTrace(final Object it) {
    if (it instanceof Property) {
      return _notifyTrace((Property)it);
    } else if (it instanceof TraceBeginRunCycle) {
      return _notifyTrace((TraceBeginRunCycle)it);
    } else if (it instanceof TraceEndRunCycle) {
      return _notifyTrace((TraceEndRunCycle)it);
    } else if (it instanceof TraceReactionWillFire) {
      return _notifyTrace((TraceReactionWillFire)it);
    } else if (it instanceof TraceStateEntered) {
      return _notifyTrace((TraceStateEntered)it);
    } else if (it instanceof TraceStateExited) {
      return _notifyTrace((TraceStateExited)it);
    } else if (it instanceof ScheduleTimeEvent) {
      return _notifyTrace((ScheduleTimeEvent)it);
    } else if (it instanceof UnscheduleTimeEvent) {
      return _notifyTrace((UnscheduleTimeEvent)it);
    } else if (it instanceof Expression) {
      return _notifyTrace((Expression)it);
    } else if (it != null) {
      return _notifyTrace(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Event is tested before Property, and Property before Trace. Any other non-null element gets
   * the fixed fallback text, and null throws IllegalArgumentException listing both arguments.
   */
  @XbaseGenerated
  protected CharSequence notifyTrace(final Object it, final Object value) {
    if (it instanceof Event) {
      return _notifyTrace((Event)it, value);
    } else if (it instanceof Property) {
      return _notifyTrace((Property)it, value);
    } else if (it instanceof Trace) {
      return _notifyTrace((Trace)it, value);
    } else if (it != null) {
      return _notifyTrace(it, value);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it, value).toString());
    }
  }
}
