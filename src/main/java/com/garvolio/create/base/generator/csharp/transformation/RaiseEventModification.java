package com.garvolio.create.base.generator.csharp.transformation;

import com.garvolio.create.base.generator.csharp.concepts.EventRaiser;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.TraceAnnotations;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

/**
 * Raising an event becomes a call of its raiser operation: a reference to an event marked as a call
 * ("raise e", "iface.e(value)", the value as argument) becomes "RaiseE(value)" or
 * "iface.RaiseE(value)", with the arguments carried over. A bare event reference written as a
 * statement is no raise: it clears the event (see SexecGenerator.statement). The reference may
 * point to the event itself or to a class member traced to it (the member the flow's references
 * were moved to).
 */
@Singleton
public class RaiseEventModification {
  @Inject
  @Extension
  protected EventRaiser _eventRaiser;

  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;

  @Inject
  @Extension
  protected ExpressionExtensions _expressionExtensions;

  @Inject
  @Extension
  protected TraceAnnotations _traceAnnotations;

  @Inject
  @Extension
  protected OriginTracing _originTracing;

  /**
   * The matches are collected first, because each one is replaced while the list is walked.
   */
  public void substituteEventRaisingExpressionsByEventRaisers(final ComplexType root) {
    // Matches are copied to a list first, because each replace changes the tree that eAllContents
    // walks.
    List<ArgumentExpression> raising = IteratorExtensions.toList(IteratorExtensions.filter(
        Iterators.filter(root.eAllContents(), ArgumentExpression.class), it -> this.isEventRaising(it)));
    for (ArgumentExpression it : raising) {
      // Never null here, because isEventRaising already found an event.
      Event event = this.raisedEvent(this._expressionExtensions.featureOrReference(it));
      Operation raiser = this._eventRaiser.eventRaiser(event);
      ArgumentExpression call;
      // The owner is moved into the new call. For example, "iface.e(v)" becomes "iface.RaiseE(v)".
      if (it instanceof FeatureCall && ((FeatureCall) it).getOwner() != null) {
        call = this._expressionBuilder._call(((FeatureCall) it).getOwner(), raiser);
      } else {
        call = this._expressionBuilder._call(raiser);
      }
      // The arguments are moved out of the old expression, which is then replaced.
      call.getArguments().addAll(it.getArguments());
      EcoreUtil.replace(it, call);
    }
  }

  /**
   * An event referenced as a call, except in the event's own raiser, except references to a raiser
   * itself and except traced references, which stand for the event's value.
   */
  protected boolean isEventRaising(final ArgumentExpression it) {
    // Meta calls are excluded, and so is any reference not written as a call (a bare event
    // statement clears the event).
    if (it instanceof MetaCall || !(it instanceof ElementReferenceExpression || it instanceof FeatureCall)
        || !it.isOperationCall()) {
      return false;
    }
    EObject ref = this._expressionExtensions.featureOrReference(it);
    Event event = this.raisedEvent(ref);
    // A reference to an operation means the raiser, or an operation traced to the event, is
    // already the target.
    if (event == null || ref instanceof Operation || this._traceAnnotations.trace(ref)) {
      return false;
    }
    Operation owner = EcoreUtil2.getContainerOfType(it, Operation.class);
    // Inside the event's own raiser, raising the event is left as it is, so the raiser does not
    // call itself. This check also creates the raiser if it does not exist yet.
    return owner == null || owner != this._eventRaiser.eventRaiser(event);
  }

  /**
   * The event a reference target stands for: the event itself or the event a member is traced to.
   */
  protected Event raisedEvent(final EObject target) {
    if (target instanceof Event) {
      return (Event) target;
    }
    // A null target is not asked for its origin; it gives no event.
    Object origin = target == null ? null : this._originTracing.origin(target);
    return origin instanceof Event ? (Event) origin : null;
  }
}
