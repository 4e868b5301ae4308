// Stand-in for the statechart framework's class EventCode (not the framework's code).
package com.syvilia.sct.generator.core.submodules.lifecycle;

import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/** Target language text for clearing, fetching and moving events. */
public interface EventCode {
  CharSequence eventClearCode(ExecutionFlow flow, Expression event);

  CharSequence eventNextCode(ExecutionFlow flow);

  CharSequence getNextEventCode(ExecutionFlow flow);

  CharSequence eventMoveCode(ExecutionFlow flow, Expression source, Expression target);
}
