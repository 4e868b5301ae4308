// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;

/**
 * Each create method returns a new object of the nested Impl class of its interface, and eINSTANCE
 * is an anonymous implementation that inherits these defaults unchanged.
 */
public interface SexecFactory {
  SexecFactory eINSTANCE = new SexecFactory() {};

  default Call createCall() { return new Call.Impl(); }
  default Check createCheck() { return new Check.Impl(); }
  default CheckRef createCheckRef() { return new CheckRef.Impl(); }
  default DoWhile createDoWhile() { return new DoWhile.Impl(); }
  default EnterState createEnterState() { return new EnterState.Impl(); }
  default Execution createExecution() { return new Execution.Impl(); }
  default ExecutionFlow createExecutionFlow() { return new ExecutionFlow.Impl(); }
  default ExecutionRegion createExecutionRegion() { return new ExecutionRegion.Impl(); }
  default ExecutionState createExecutionState() { return new ExecutionState.Impl(); }
  default ExitState createExitState() { return new ExitState.Impl(); }
  default HistoryEntry createHistoryEntry() { return new HistoryEntry.Impl(); }
  default If createIf() { return new If.Impl(); }
  default LocalVariableDefinition createLocalVariableDefinition() { return new LocalVariableDefinition.Impl(); }
  default Method createMethod() { return new Method.Impl(); }
  default Reaction createReaction() { return new Reaction.Impl(); }
  default SaveHistory createSaveHistory() { return new SaveHistory.Impl(); }
  default ScheduleTimeEvent createScheduleTimeEvent() { return new ScheduleTimeEvent.Impl(); }
  default Sequence createSequence() { return new Sequence.Impl(); }
  default StateCase createStateCase() { return new StateCase.Impl(); }
  default StateSwitch createStateSwitch() { return new StateSwitch.Impl(); }
  default StateVector createStateVector() { return new StateVector.Impl(); }
  default Statement createStatement() { return new Statement.Impl(); }
  default TimeEvent createTimeEvent() { return new TimeEvent.Impl(); }
  default TraceBeginRunCycle createTraceBeginRunCycle() { return new TraceBeginRunCycle.Impl(); }
  default TraceEndRunCycle createTraceEndRunCycle() { return new TraceEndRunCycle.Impl(); }
  default TraceReactionWillFire createTraceReactionWillFire() { return new TraceReactionWillFire.Impl(); }
  default TraceStateEntered createTraceStateEntered() { return new TraceStateEntered.Impl(); }
  default TraceStateExited createTraceStateExited() { return new TraceStateExited.Impl(); }
  default UnscheduleTimeEvent createUnscheduleTimeEvent() { return new UnscheduleTimeEvent.Impl(); }
}
