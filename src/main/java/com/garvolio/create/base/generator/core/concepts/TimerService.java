package com.garvolio.create.base.generator.core.concepts;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.syvilia.base.types.ArrayTypeSpecifier;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Names of the timer service API and the member holding the time event flags of a state machine.
 * The timer service is called as timerService.SetTimer(this, index, time, periodic) and
 * timerService.UnsetTimer(this, index); it raises time events through the timed interface.
 */
@Singleton
public class TimerService {
  public static final String TIMER_SERVICE = "timerService";

  public static final String SET_TIMER = "SetTimer";

  public static final String UNSET_TIMER = "UnsetTimer";

  public static final String TIME_EVENTS = "timeEvents";

  public static final String TIMER_SERVICE_INTERFACE = "ITimerService";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;

  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;

  @Inject
  @Extension
  protected IVariableCode _iVariableCode;

  @Extension
  protected TypesFactory tFactory = TypesFactory.eINSTANCE;

  /**
   * Keyed by flow, so each state machine gets its own member object.
   */
  private final Map<ExecutionFlow, Property> timeEventsVariables = new HashMap<ExecutionFlow, Property>();

  private final Map<ExecutionFlow, Property> timerServiceVariables = new HashMap<ExecutionFlow, Property>();

  private ComplexType timerServiceType;

  /**
   * The name of the state machine's timer service member.
   */
  public String timerService() {
    return TIMER_SERVICE;
  }

  public String setTimer() {
    return SET_TIMER;
  }

  public String unsetTimer() {
    return UNSET_TIMER;
  }

  /**
   * The private boolean array of the flow's time event flags, sized by count, e.g.
   * "bool[] timeEvents = new bool[3L]". Each flow has one instance, created on the first call; its
   * declaration is rendered by the variable code pattern.
   */
  public Property timeEventsVariable(final ExecutionFlow flow, final int count) {
    // Locking the map makes lookup and creation one step. Concurrent callers for the same flow get
    // the same Property.
    synchronized (this.timeEventsVariables) {
      Property variable = this.timeEventsVariables.get(flow);
      // count only counts on the first call for a flow. Later calls return the existing variable
      // unchanged, whatever count they pass.
      if (variable == null) {
        final Property v = this._typeBuilder._variable(TIME_EVENTS);
        final ArrayTypeSpecifier arrayType = this.tFactory.createArrayTypeSpecifier();
        arrayType.setType(this._typeBuilder._boolean());
        v.setTypeSpecifier(arrayType);
        // The array length is kept as the initial value expression, not as array contents.
        v.setInitialValue(this._expressionBuilder._integer(count));
        this._typeBuilder._private(v);
        // The template is a lambda, so the declaration is rendered at generation time and reflects
        // later changes to v.
        this._generatorAssignment.generateDeclarationWith(v, () -> {
          return this._iVariableCode.variableDeclarationCode(v);
        });
        this.timeEventsVariables.put(flow, v);
        variable = v;
      }
      return variable;
    }
  }

  /**
   * The timer service interface (ITimerService.cs), nullable: a state machine has none until one
   * is set.
   */
  public synchronized ComplexType timerServiceType() {
    // One interface type and one nullable marker for all flows. Every timer service member refers
    // to this same type object.
    if (this.timerServiceType == null) {
      this.timerServiceType = this._typeBuilder._complexType(TIMER_SERVICE_INTERFACE);
      this._typeBuilder._annotate(this.timerServiceType, CsharpTypeBuilder.NULLABLE);
    }
    return this.timerServiceType;
  }

  /**
   * The private timer service member of the flow's state machine, "ITimerService? timerService",
   * one per flow; its declaration is rendered by the variable code pattern.
   */
  public Property timerServiceVariable(final ExecutionFlow flow) {
    synchronized (this.timerServiceVariables) {
      // The lambda calls timerServiceType(), which takes this object's lock while the map's lock
      // is held. Other code taking both locks should use the same order, map first.
      return this.timerServiceVariables.computeIfAbsent(flow, f -> {
        final Property v = this._typeBuilder._variable(this.timerService(), this.timerServiceType());
        this._typeBuilder._private(v);
        this._generatorAssignment.generateDeclarationWith(v, () -> this._iVariableCode.variableDeclarationCode(v));
        return v;
      });
    }
  }
}
