// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

/** The optional hook Operation "onUpdateState" of a flow, run when the state configuration changed. */
@Singleton
public class OnUpdateStateHook {
  @Inject protected SExecExtensions sexec;

  public boolean hasOnUpdateStateHook(ExecutionFlow flow) {
    return onUpdateStateHook(flow) != null;
  }

  public Operation onUpdateStateHook(ExecutionFlow flow) {
    Declaration d = sexec.conceptFeature(flow, "onUpdateState");
    return d instanceof Operation ? (Operation) d : null;
  }
}
