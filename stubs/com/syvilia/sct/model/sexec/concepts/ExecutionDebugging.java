// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Property;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.stext.concepts.LoggerTypeLibrary;

/** A flow applies debug execution when it declares a property of the logger type. */
@Singleton
public class ExecutionDebugging {
  @Inject protected LoggerTypeLibrary loggerTypeLibrary;

  public boolean appliesDebugExecution(ExecutionFlow flow) {
    return Iterators.any(Iterators.filter(flow.eAllContents(), Property.class),
        p -> p.getType() == loggerTypeLibrary.getLoggerType());
  }
}
