// Stand-in for the statechart framework's class SexecGenerator (not the framework's code).
package com.syvilia.sct.generator.core.templates;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.concepts.EventMembers;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.generator.core.submodules.lifecycle.EventCode;
import com.syvilia.sct.model.sexec.Execution;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.LocalVariableDefinition;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.Statement;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.Trace;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Statement text of execution flow steps. Every step, nested ones included, goes through the public
 * code(NamedElement), so a generator's subclass that overrides it handles all step kinds.
 */
public class SexecGenerator {
  @Inject @Extension protected SExecExtensions _sExecExtensions;
  @Inject @Extension protected TraceCodeGenerator _traceCodeGenerator;
  @Inject @Extension protected TypeSystemAccessExpressionCode _typeSystemAccessExpressionCode;
  @Inject @Extension protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  @Inject @Extension protected EventQueueExtension _eventQueueExtension;
  @Inject @Extension protected EventCode _eventCode;
  @Inject @Extension protected StatemachineClass _statemachineClass;
  @Inject @Extension protected EventMembers _eventMembers;
  @Inject @Extension protected ExpressionBuilder _expressionBuilder;
  @Inject @Extension protected OriginTracing _originTracing;

  public CharSequence code(NamedElement it) {
    if (it instanceof Execution e) {
      return _code(e);
    } else if (it instanceof LocalVariableDefinition l) {
      return _code(l);
    } else if (it instanceof Sequence s) {
      return _code(s);
    } else if (it instanceof Statement s) {
      return _code(s);
    } else if (it instanceof Trace t) {
      return _code(t);
    } else if (it instanceof Reaction r) {
      return _code(r);
    }
    return _code(it);
  }

  /** "// comment" lines of the step, or empty text. */
  public CharSequence stepComment(Step step) {
    String comment = step.getComment();
    if (comment == null || comment.isBlank()) {
      return "";
    }
    return "// " + comment.strip().replace("\n", "\n// ");
  }

  /** The steps in order; the enter and exit methods of the machine add its enter and exit trace. */
  protected CharSequence _code(Sequence it) {
    StringConcatenation b = new StringConcatenation();
    ExecutionFlow flow = it.eContainer() instanceof Method m
        && ("enter".equalsIgnoreCase(m.getName()) || "exit".equalsIgnoreCase(m.getName())) ? flow(it) : null;
    boolean enter = flow != null && "enter".equalsIgnoreCase(((Method) it.eContainer()).getName());
    if (enter) {
      b.append(_traceCodeGenerator.traceEnterCode(flow));
      b.newLineIfNotEmpty();
    }
    for (Step step : it.getSteps()) {
      b.append(code(step));
      b.newLineIfNotEmpty();
    }
    if (flow != null && !enter) {
      b.append(_traceCodeGenerator.traceExitCode(flow));
      b.newLineIfNotEmpty();
    }
    return b;
  }

  protected CharSequence _code(Execution it) {
    return statement(it, it.getStatement());
  }

  protected CharSequence _code(Statement it) {
    return statement(it, it.getExpression());
  }

  /** "<type> <name>[ = <initial value>];" */
  protected CharSequence _code(LocalVariableDefinition it) {
    Property v = it.getVariable();
    String text = _iCodegenTypeSystemAccess.getTargetLanguageName(v.getTypeSpecifier()) + " " + v.getName();
    if (it.getInitialValue() != null) {
      text += " = " + _typeSystemAccessExpressionCode.code(it.getInitialValue());
    }
    return text + ";\n";
  }

  protected CharSequence _code(Trace it) {
    return _traceCodeGenerator.traceCode(it);
  }

  /** The effect, guarded by the check when there is one. */
  protected CharSequence _code(Reaction it) {
    CharSequence effect = it.getEffect() == null ? "" : code(it.getEffect());
    if (it.getCheck() == null) {
      return effect;
    }
    StringConcatenation b = new StringConcatenation();
    b.append("if (" + code(it.getCheck()).toString().trim() + ") {");
    b.newLine();
    b.append("\t");
    b.append(effect, "\t");
    b.newLineIfNotEmpty();
    b.append("}");
    b.newLine();
    return b;
  }

  /** The flow of a step, also when its method has been moved into the state machine class. */
  protected ExecutionFlow flow(EObject it) {
    ExecutionFlow flow = _sExecExtensions.flow(it);
    if (flow == null) {
      ComplexType cls = _statemachineClass.stateMachineClass(it);
      flow = cls == null ? null : _statemachineClass.flowOf(cls);
    }
    return flow;
  }

  /** Elements without statement text of their own. */
  protected CharSequence _code(NamedElement it) {
    return "";
  }

  /**
   * An expression statement. A bare call of the machine's next-event method fetches the next event,
   * and a bare event reference (not marked as call; to the event or to a member traced to it)
   * clears that event: the generator's EventCode resets the event's raised flag, given as a
   * reference to the flag. An event without flag has nothing to clear.
   */
  protected CharSequence statement(Step step, Expression e) {
    if (e == null) {
      return "";
    }
    ExecutionFlow flow = flow(step);
    if (flow != null && e instanceof ElementReferenceExpression ref && ref.getReference() != null) {
      if (ref.getReference() == _eventQueueExtension.nextEventMethod(flow)) {
        return _eventCode.eventNextCode(flow);
      }
    }
    if (flow != null && e instanceof ArgumentExpression arg && !arg.isOperationCall()) {
      EObject target = arg instanceof FeatureCall call ? call.getFeature() : arg instanceof ElementReferenceExpression ref ? ref.getReference() : null;
      Object origin = target == null ? null : _originTracing.origin(target);
      Event event = target instanceof Event ev ? ev : origin instanceof Event ev ? ev : null;
      if (event != null) {
        Property flag = _eventMembers.eventRaisedFlagType(event);
        if (flag == null) {
          return "";
        }
        ArgumentExpression flagRef;
        if (arg instanceof FeatureCall) {
          FeatureCall call = EcoreUtil.copy((FeatureCall) arg);
          call.setFeature(flag);
          flagRef = call;
        } else {
          // a flag of a named interface class is reached through the machine's part of that class
          // (typed by the class or by the interface it implements)
          ComplexType cls = _statemachineClass.stateMachineClass(flow);
          ComplexType owner = flag.eContainer() instanceof ComplexType c && c != cls ? c : null;
          Part part = cls == null || owner == null ? null : Iterables.getFirst(Iterables.filter(Iterables.filter(cls.getFeatures(), Part.class),
              p -> p.getType() == owner || owner.getSuperTypes().stream().anyMatch(st -> st.getType() == p.getType())), null);
          flagRef = part == null ? _expressionBuilder._ref(flag) : _expressionBuilder._dot(_expressionBuilder._ref(part), flag);
        }
        return _eventCode.eventClearCode(flow, flagRef);
      }
    }
    return _typeSystemAccessExpressionCode.code(e) + ";\n";
  }
}
