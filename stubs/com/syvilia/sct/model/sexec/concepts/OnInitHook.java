// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

/** The init hook: the flow's Operation "init" with a block body; an empty one is added when the flow has none. */
@Singleton
public class OnInitHook {
  @Inject protected SExecExtensions sexec;
  @Inject protected TypeBuilder typeBuilder;
  @Inject protected ExpressionBuilder expressionBuilder;

  public Operation onInitHook(ExecutionFlow flow) {
    Declaration d = sexec.conceptFeature(flow, "init");
    Operation hook;
    if (d instanceof Operation) {
      hook = (Operation) d;
    } else {
      hook = typeBuilder._op("init", typeBuilder._void());
      sexec.addConceptFeature(flow, hook);
    }
    if (hook.getImplementation() == null) {
      hook.setImplementation(expressionBuilder._block());
    }
    return hook;
  }
}
