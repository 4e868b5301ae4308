package com.garvolio.create.base.generator.csharp.transformation;

import com.garvolio.create.base.generator.csharp.concepts.EventRaiser;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.annotations.TraceAnnotations;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

/**
 * Raising an event becomes a call of its raiser operation: a reference to an event written as a
 * statement or as a call ("raise e", "iface.e(value)") becomes "RaiseE(value)" or
 * "iface.RaiseE(value)", with the arguments carried over.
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

  /**
   * The matches are collected first, because each one is replaced while the list is walked.
   */
  public void substituteEventRaisingExpressionsByEventRaisers(final ComplexType root) {
    List<ArgumentExpression> raising = IteratorExtensions.toList(IteratorExtensions.filter(
        Iterators.filter(root.eAllContents(), ArgumentExpression.class), it -> this.isEventRaising(it)));
    for (ArgumentExpression it : raising) {
      Event event = (Event) this._expressionExtensions.featureOrReference(it);
      Operation raiser = this._eventRaiser.eventRaiser(event);
      ArgumentExpression call;
      if (it instanceof FeatureCall && ((FeatureCall) it).getOwner() != null) {
        call = this._expressionBuilder._call(((FeatureCall) it).getOwner(), raiser);
      } else {
        call = this._expressionBuilder._call(raiser);
      }
      call.getArguments().addAll(it.getArguments());
      EcoreUtil.replace(it, call);
    }
  }

  /**
   * An event referenced as a statement or as a call, except in the event's own raiser and except
   * traced references, which stand for the event's value.
   */
  protected boolean isEventRaising(final ArgumentExpression it) {
    if (it instanceof MetaCall || !(it instanceof ElementReferenceExpression || it instanceof FeatureCall)) {
      return false;
    }
    EObject ref = this._expressionExtensions.featureOrReference(it);
    if (!(ref instanceof Event) || this._traceAnnotations.trace(ref)) {
      return false;
    }
    Operation owner = EcoreUtil2.getContainerOfType(it, Operation.class);
    if (owner != null && owner == this._eventRaiser.eventRaiser((Event) ref)) {
      return false;
    }
    return it.isOperationCall() || it.eContainer() instanceof BlockExpression;
  }
}
