package com.garvolio.create.base.generator.csharp.transformation;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.concepts.EventMembers;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The operation clearing the out events at the end of a cycle. In C# out events reach their
 * subscribers as C# events when they are raised; a C# event is no flag. So a reset of an out event
 * (the event, or a member traced to it, assigned false) becomes a reset of the event's raised flag
 * where the state machine class declares one (out event getters), and is dropped otherwise; resets
 * of other members the class does not declare are dropped as well. The operation gets its C# name,
 * which the run cycle's call and its definition both use.
 */
@Singleton
public class ClearOutEventsTransformation {
  public static final String CLEAR_OUT_EVENTS = "clearOutEvents";

  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;

  @Inject
  @Extension
  protected ExpressionExtensions _expressionExtensions;

  @Inject
  @Extension
  protected EventMembers _eventMembers;

  @Inject
  @Extension
  protected OriginTracing _originTracing;

  public void transformClearOutEventOperation(final ExecutionFlow flow) {
    // Matched ignoring case, so the operation is found again after it is renamed. Only the first
    // match is used.
    Operation clear = IterableExtensions.findFirst(Iterables.filter(flow.getFeatures(), Operation.class),
        op -> CLEAR_OUT_EVENTS.equalsIgnoreCase(op.getName()));
    // Nothing is changed when there is no such operation or its body is not a block.
    if (clear == null || !(clear.getImplementation() instanceof BlockExpression)) {
      return;
    }
    // For example, "clearOutEvents" becomes "ClearOutEvents".
    clear.setName(StringExtensions.toFirstUpper(clear.getName()));
    EObject stmClass = this._statemachineClass.stateMachineClass(flow);
    // Statements to drop are collected and removed after the loop, because removing them while
    // iterating would break the iteration.
    List<Expression> dropped = new ArrayList<>();
    for (Expression e : ((BlockExpression) clear.getImplementation()).getExpressions()) {
      if (e instanceof AssignmentExpression) {
        Expression varRef = ((AssignmentExpression) e).getVarRef();
        EObject target = this._expressionExtensions.featureOrReference(varRef);
        Object origin = target == null ? null : this._originTracing.origin(target);
        // The target itself if it is an event, otherwise the event it is traced to.
        Event event = target instanceof Event ? (Event) target : origin instanceof Event ? (Event) origin : null;
        if (event != null) {
          Property flag = this._eventMembers.eventRaisedFlagType(event);
          if (flag == null) {
            // An out event without a raised flag has nothing to reset, so its statement is
            // dropped.
            dropped.add(e);
            continue;
          }
          // The flag becomes the target, so the ancestor check below tests the flag and not the
          // event.
          target = flag;
          if (varRef instanceof ElementReferenceExpression) {
            ((ElementReferenceExpression) varRef).setReference(flag);
          } else if (varRef instanceof FeatureCall) {
            ((FeatureCall) varRef).setFeature(flag);
          }
        }
        // Statements with no resolvable target, and statements that are not assignments, are kept.
        if (target != null && !EcoreUtil.isAncestor(stmClass, target)) {
          dropped.add(e);
        }
      }
    }
    ((BlockExpression) clear.getImplementation()).getExpressions().removeAll(dropped);
  }
}
