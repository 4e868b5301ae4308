/*
 * Runs the example generator in its default cycle-based mode and matches exact substrings of each
 * produced C# file. The first test covers the file set and the machine's skeleton: library
 * interfaces, state enum, state and history vectors, lifecycle methods, the RunCycle loop, event
 * and variable members, and saving and restoring history. The second covers how events are raised,
 * tested in guards and reset after each micro step. Both match literal tab and newline layouts, so
 * any change to the generator's indentation or spacing breaks them.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class CycleBasedStatemachineTest {
  @Test
  void aCycleBasedFlowGivesTheStatemachineClassAndItsLibraryInterfaces() {
    // Keys are file paths relative to the output folder and values are the file contents.
    Map<String, String> files = Example.run();
    // List.copyOf keeps the map's iteration order, so this checks order as well as names: the
    // statemachine comes first, then the library files.
    assertEquals(List.of("Sample.cs", "IStatemachine.cs", "ICycleBasedStatemachine.cs", "ITimed.cs", "ITimerService.cs",
        "VirtualTimer.cs"), List.copyOf(files.keySet()));
    assertTrue(files.get("IStatemachine.cs").contains("public interface IStatemachine {\n\tpublic void Enter();\n\t\n"
        + "\tpublic void Exit();\n\t\n\tpublic bool IsActive();\n\t\n\tpublic bool IsFinal();\n}"));
    assertTrue(files.get("ICycleBasedStatemachine.cs").contains(
        "public interface ICycleBasedStatemachine : IStatemachine {\n\tpublic void RunCycle();\n}"));
    String sample = files.get("Sample.cs");
    assertTrue(sample.contains("public class Sample : ICycleBasedStatemachine, ITimed {"));
    // The enum starts with NullState, the value IsActive compares against. A nested state carries
    // its parent's path, so main_B_inner_B1 lies inside main_B.
    assertTrue(sample.contains("public enum State\n\t{\n\t\tNullState,\n\t\tmain_A,\n\t\tmain_B,\n\t\tmain_B_inner_B1,\n"
        + "\t\tmain_B_inner_B2,\n\t}"));
    // A size of 1 means one active state is tracked at a time and one history entry is saved.
    assertTrue(sample.contains("private readonly State[] stateConfVector = new State[1];"));
    assertTrue(sample.contains("private readonly State[] historyVector = new State[1];"));
    assertTrue(sample.contains("public void Enter() {\n\t\tEnterSequence_main();\n\t}"));
    assertTrue(sample.contains("public void Exit() {\n\t\tExitSequence_main();\n\t}"));
    assertTrue(sample.contains("public bool IsActive()\n\t{\n\t\treturn stateConfVector[0] != State.NullState;\n\t}"));
    assertTrue(sample.contains("public bool IsFinal()\n\t{\n\t\treturn false;\n\t}"));
    // main_B counts as active when the slot holds main_B or either of its inner states, so the
    // check covers the composite state together with its substates.
    assertTrue(sample.contains("case State.main_B:\n\t\t\t\treturn stateConfVector[Scvi_main_B] is State.main_B"
        + " or State.main_B_inner_B1 or State.main_B_inner_B2;"));
    // Micro steps repeat while GetNextEvent reports a queued event, so events raised inside a step
    // are handled in the same RunCycle call.
    assertTrue(sample.contains("public void RunCycle() {\n\t\tClearOutEvents();\n\t\tdo { \n\t\t\tMicroStep();\n"
        + "\t\t} while (GetNextEvent() == true);\n\t}"));
    // Out events are delivered at once through C# events, so the method that clears them is
    // emitted with an empty body.
    assertTrue(sample.contains("private void ClearOutEvents() {\n\t}"));
    // in events raise flags (with the value), out events are C# events with their payload
    assertTrue(sample.contains("public void RaiseInValue(long value) {\n\t\tinValueValue = value;\n\t\tinValueRaised = true;\n\t}"));
    assertTrue(sample.contains("public delegate void DoneHandler(Sample sender, DoneEventArgs e);"));
    assertTrue(sample.contains("public event DoneHandler? OnDone;"));
    assertTrue(sample.contains("public void RaiseDone(bool value) {\n\t\tOnDone?.Invoke(this, new DoneEventArgs(){\n"
        + "\t\t\tPayload = value\n\t\t});\n\t}"));
    // a variable is a plain value field behind its property
    assertTrue(sample.contains("private long x = 0L;"));
    assertTrue(sample.contains("public long X { get { return x; } set { x = value;  }}"));
    // react switches over the state vector; history is saved on exit and restored on entry
    assertTrue(sample.contains("case State.main_B_inner_B2:\n\t\t\tif (check_main_B_tr0()) {\n\t\t\t\tEffect_main_B_tr0();"));
    // The current state is copied into the history vector before the exit switch runs, so leaving
    // main_B remembers which inner state was active.
    assertTrue(sample.contains("historyVector[0] = stateConfVector[0];\n\t\tswitch (stateConfVector[0]) {"));
    // Re-entering main_B switches over the saved entry and enters that inner state, for example
    // main_B_inner_B1 if it was active when main_B was left.
    assertTrue(sample.contains("switch (historyVector[0]) {\n\t\t\tcase State.main_B_inner_B1:\n\t\t\t\tEnterSequence_main_B_inner_B1();"));
  }

  @Test
  void eventsAreRaisedAsCallsReadAsFlagsAndValuesAndClearedAfterTheMicroStep() {
    String sample = Example.run().get("Sample.cs");
    // The guard tests the raised flag and the stored value together, so a value kept from an
    // earlier raise cannot satisfy it once the flag is cleared.
    assertTrue(sample.contains("return inValueRaised && inValueValue > Y;"));
    assertTrue(sample.contains("X = inValueValue;"));
    // The transition effect sits between leaving A and entering B: Done is raised with true after
    // the exit sequence and before the entry sequence.
    assertTrue(sample.contains("ExitSequence_main_A();\n\t\tRaiseDone(true);\n\t\tEnterSequence_main_B();"));
    assertTrue(sample.contains("private void EntryAction_main_B_inner_B1()\n\t{\n\t\tRaiseTick();\n\t}"));
    // An internal event is queued as a delegate and not set at once, so it becomes visible only
    // when GetNextEvent dequeues it before a later micro step.
    assertTrue(sample.contains("protected void RaiseTick() {\n\t\tinternalEventQueue.Enqueue(() => {\n\t\t\ttickRaised = true;\n"));
    // After React every in event flag is reset, including the named interface's flag reached
    // through user, so an event is seen in one micro step only.
    assertTrue(sample.contains("private void MicroStep() {\n\t\tReact();\n\t\teRaised = false;\n\t\tinValueRaised = false;\n"
        + "\t\tuser.goRaised = false;\n"));
    assertTrue(sample.contains("\t\ttickRaised = false;\n\t}"));
  }
}
