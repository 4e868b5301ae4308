/*
 * Builds one private handler method per event, named Handle plus the cleaned event name, that
 * takes (sender, e) and calls the event's raiser from EventRaiser. For a valued event, the
 * raiser's argument is the Payload read by casting e to the args class that eventArgsClass names.
 * The handlers map caches each operation by event, so a repeat call returns the same operation and
 * does not register its definition code again. The EventArgs type of the e parameter is created
 * lazily and shared by every handler.
 */
package com.garvolio.create.base.generator.csharp.concepts;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.VerbatimExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import java.util.IdentityHashMap;
import java.util.Map;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Handler methods subscribed to the out events of sub machines: void Handle&lt;Event&gt;(object
 * sender, EventArgs e) raising the local event that mirrors the out event, with the payload of
 * the event args for valued events.
 */
@Singleton
public class OutEventHandler {
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;

  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;

  @Inject
  @Extension
  protected OriginTracing _originTracing;

  @Inject
  @Extension
  protected EventRaiser _eventRaiser;

  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;

  @Inject
  @Extension
  protected IMethodCode _iMethodCode;

  @Inject
  @Extension
  protected EventBuffer _eventBuffer;

  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;

  /**
   * Keyed by object identity, so two distinct event objects get separate handlers even if they are
   * equal.
   */
  private final Map<Event, Operation> handlers = new IdentityHashMap<>();

  /**
   * Created on first use by eventArgsType and reused as the parameter type of every handler.
   */
  private ComplexType eventArgs;

  /**
   * Returns the cached operation of handlerForEvent, so defining a handler and later looking it up
   * yield the same operation.
   */
  public Operation defineHandlerForEvent(final EventDefinition event) {
    return this.handlerForEvent(event);
  }

  /**
   * The private handler of the event, created on the first call, marked as handler and traced to
   * the event.
   */
  public synchronized Operation handlerForEvent(final Event event) {
    Operation it = this.handlers.get(event);
    if (it == null) {
      // For example, an event named "job-done" becomes "job_done" through identifier, then
      // "Job_done", giving the handler "HandleJob_done".
      String name = StringExtensions.toFirstUpper(EventRaiser.identifier(event.getName()));
      Operation op = this._typeBuilder._op("Handle" + name, this._typeBuilder._void());
      // the sub machine's event delegates all pass (sender, e)
      this._typeBuilder._param(op, "sender", this._typeBuilder._typeSpecifier(this._csharpTypeBuilder._object()));
      this._typeBuilder._param(op, "e", this._typeBuilder._typeSpecifier(this.eventArgsType()));
      boolean valued = EventRaiser.hasValue(event, this._typeBuilder);
      // EventRaiser creates the raiser if needed and always returns the same operation for this
      // event, so the call targets the raiser that other code also uses.
      Operation raiser = this._eventRaiser.eventRaiser(event);
      Expression call;
      if (valued) {
        VerbatimExpression payload = ExpressionsFactory.eINSTANCE.createVerbatimExpression();
        // The cast is plain text, so the args class name must match the class generated for the
        // sub machine's out event; e itself is typed only as the base args type.
        payload.setCode("((" + this.eventArgsClass(event, name) + ") e).Payload");
        call = this._expressionBuilder._ref(raiser, payload);
      } else {
        call = this._expressionBuilder._ref(raiser);
      }
      op.setImplementation(this._expressionBuilder._block(call));
      this._typeBuilder._private(op);
      this._csharpTypeBuilder._handler(op);
      this._originTracing.traceOrigin(op, event);
      // Definition code is registered only when the handler is created, so each handler is emitted
      // once.
      this._generatorAssignment.generateDefinitionWith(op, () -> this._iMethodCode.methodDefinitionCode(op));
      this.handlers.put(event, op);
      it = op;
    }
    return it;
  }

  /**
   * The args class of the sub machine's out event the local event mirrors: nested in the sub
   * machine's class (in the interface of a named scope), e.g. "Sample.DoneEventArgs".
   */
  protected String eventArgsClass(final Event event, final String name) {
    // Only an EventDefinition can have an origin in the event buffer; any other event, or an
    // origin outside a statechart, falls back to the local name plus the args suffix.
    Event origin = event instanceof EventDefinition ? this._eventBuffer.originEvent((EventDefinition) event) : null;
    Statechart child = origin == null ? null : EcoreUtil2.getContainerOfType(origin, Statechart.class);
    if (child == null) {
      return name + CsharpTypeBuilder.CSHARP_EVENT_ARGS;
    }
    // For example, origin "done" in the interface scope "user" of class "Sample" gives
    // "Sample.IUser.Done" plus the suffix; an unnamed scope adds no interface part.
    String owner = this._statemachineClass.stateMachineClass(child).getName() + ".";
    InterfaceScope scope = EcoreUtil2.getContainerOfType(origin, InterfaceScope.class);
    if (scope != null && scope.getName() != null && !scope.getName().isEmpty()) {
      owner += "I" + StringExtensions.toFirstUpper(scope.getName()) + ".";
    }
    return owner + StringExtensions.toFirstUpper(origin.getName()) + CsharpTypeBuilder.CSHARP_EVENT_ARGS;
  }

  protected ComplexType eventArgsType() {
    if (this.eventArgs == null) {
      this.eventArgs = this._typeBuilder._complexType(CsharpTypeBuilder.CSHARP_EVENT_ARGS);
    }
    return this.eventArgs;
  }
}
