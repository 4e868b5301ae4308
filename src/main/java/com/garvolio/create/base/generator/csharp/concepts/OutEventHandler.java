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
import com.syvilia.sct.model.stext.stext.EventDefinition;
import java.util.IdentityHashMap;
import java.util.Map;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * Handler methods subscribed to the out events of sub machines: void Handle&lt;Event&gt;(object
 * sender[, EventArgs e]) raising the local event that mirrors the out event, with the payload of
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

  private final Map<Event, Operation> handlers = new IdentityHashMap<>();

  private ComplexType eventArgs;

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
      String name = StringExtensions.toFirstUpper(EventRaiser.identifier(event.getName()));
      Operation op = this._typeBuilder._op("Handle" + name, this._typeBuilder._void());
      this._typeBuilder._param(op, "sender", this._typeBuilder._typeSpecifier(this._csharpTypeBuilder._object()));
      boolean valued = EventRaiser.hasValue(event, this._typeBuilder);
      if (valued) {
        this._typeBuilder._param(op, "e", this._typeBuilder._typeSpecifier(this.eventArgsType()));
      }
      Operation raiser = this._eventRaiser.eventRaiser(event);
      Expression call;
      if (valued) {
        VerbatimExpression payload = ExpressionsFactory.eINSTANCE.createVerbatimExpression();
        payload.setCode("((" + name + CsharpTypeBuilder.CSHARP_EVENT_ARGS + ") e).Payload");
        call = this._expressionBuilder._ref(raiser, payload);
      } else {
        call = this._expressionBuilder._ref(raiser);
      }
      op.setImplementation(this._expressionBuilder._block(call));
      this._typeBuilder._private(op);
      this._csharpTypeBuilder._handler(op);
      this._originTracing.traceOrigin(op, event);
      this._generatorAssignment.generateDefinitionWith(op, () -> this._iMethodCode.methodDefinitionCode(op));
      this.handlers.put(event, op);
      it = op;
    }
    return it;
  }

  protected ComplexType eventArgsType() {
    if (this.eventArgs == null) {
      this.eventArgs = this._typeBuilder._complexType(CsharpTypeBuilder.CSHARP_EVENT_ARGS);
    }
    return this.eventArgs;
  }
}
