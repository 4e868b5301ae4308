package com.garvolio.create.base.generator.csharp.transformation;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * The operation clearing the out events at the end of a cycle. In C# out events reach their
 * subscribers as C# events when they are raised, so only out events that still have a flag member
 * in the state machine class are cleared; resets of flags the class does not declare are dropped.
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

  public void transformClearOutEventOperation(final ExecutionFlow flow) {
    Operation clear = IterableExtensions.findFirst(Iterables.filter(flow.getFeatures(), Operation.class),
        op -> CLEAR_OUT_EVENTS.equalsIgnoreCase(op.getName()));
    if (clear == null || !(clear.getImplementation() instanceof BlockExpression)) {
      return;
    }
    EObject stmClass = this._statemachineClass.stateMachineClass(flow);
    List<Expression> dropped = new ArrayList<>();
    for (Expression e : ((BlockExpression) clear.getImplementation()).getExpressions()) {
      if (e instanceof AssignmentExpression) {
        EObject flag = this._expressionExtensions.featureOrReference(((AssignmentExpression) e).getVarRef());
        if (flag != null && !EcoreUtil.isAncestor(stmClass, flag)) {
          dropped.add(e);
        }
      }
    }
    ((BlockExpression) clear.getImplementation()).getExpressions().removeAll(dropped);
  }
}
