// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import java.util.HashMap;
import java.util.Map;

/** Super steps: the code run after a state was entered is the body of the flow's Method "stateChanged". */
@Singleton
public class SuperStep {
  @Inject protected SExecExtensions sexec;

  private final Map<ExecutionFlow, Sequence> empty = new HashMap<>();

  /** Never null: a flow without that Method gets an empty sequence. */
  public Step _stateChanged(ExecutionFlow flow) {
    Declaration d = sexec.conceptFeature(flow, "stateChanged");
    if (d instanceof Method && ((Method) d).getBody() != null) {
      return ((Method) d).getBody();
    }
    return empty.computeIfAbsent(flow, f -> {
      Sequence s = new Sequence.Impl();
      s.setName("stateChanged");
      return s;
    });
  }
}
