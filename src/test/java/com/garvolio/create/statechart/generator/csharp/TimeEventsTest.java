/*
 * Checks the timer support in generated C#. In the default run, Sample.cs implements ITimed and
 * keeps one boolean flag per time event; it sets the timer when main_A is entered and unsets it on
 * exit, and its cycle tests and then clears the flag. The ITimed, ITimerService and VirtualTimer
 * files must carry the matching signatures. With the event-driven option, the callback instead
 * queues the flag's setting and runs a cycle at once.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import java.util.Map;
import org.junit.jupiter.api.Test;

class TimeEventsTest {
  @Test
  void enteringAndLeavingAScheduleAndUnscheduleOneTimerThroughTheTimerFiles() {
    Map<String, String> files = Example.run();
    String sample = files.get("Sample.cs");
    assertTrue(sample.contains("public class Sample : ICycleBasedStatemachine, ITimed {"));
    // Array length 1 means one time event, so index 0 is used by every timer call and flag check
    // below.
    assertTrue(sample.contains("private readonly bool[] timeEvents = new bool[1L];"));
    assertTrue(sample.contains("private ITimerService? timerService;"));
    assertTrue(sample.contains("public void SetTimerService(ITimerService? value) {\n\t\ttimerService = value;\n\t}"));
    assertTrue(sample.contains("public void RaiseTimeEvent(long eventID) {\n\t\ttimeEvents[eventID] = true;\n\t}"));
    // The arguments follow the SetTimer signature checked below: event 0, time 2000, and false for
    // isPeriodic, so the timer fires once per entry.
    assertTrue(sample.contains("private void EntryAction_main_A()\n\t{\n\t\ttimerService.SetTimer(this, 0, 2000L, false);"));
    assertTrue(sample.contains("private void ExitAction_main_A()\n\t{\n\t\ttimerService.UnsetTimer(this, 0);"));
    assertTrue(sample.contains("return timeEvents[0L] == true;"));
    assertTrue(sample.contains("\ttimeEvents[0L] = false;\n"));
    assertTrue(files.get("ITimed.cs").contains("\tvoid RaiseTimeEvent(long eventID);"));
    assertTrue(files.get("ITimerService.cs").contains("\tvoid SetTimer(ITimed callback, int eventID, long time, bool isPeriodic);"));
    assertTrue(files.get("ITimerService.cs").contains("\tvoid UnsetTimer(ITimed callback, int eventID);"));
    assertTrue(files.get("VirtualTimer.cs").contains("public class VirtualTimer : ITimerService"));
    // VirtualTimer calls back with the event id it was given, which lands in Sample's
    // RaiseTimeEvent and sets timeEvents[0].
    assertTrue(files.get("VirtualTimer.cs").contains("next.Callback.RaiseTimeEvent(next.EventID);"));
  }

  @Test
  void anEventDrivenMachineQueuesTheTimeEventAndRunsACycle() {
    String sample = Example.run("--event-driven").get("Sample.cs");
    // The flag is not set directly here; a lambda that sets it is enqueued, and the RunCycle call
    // that follows processes it.
    assertTrue(sample.contains("public void RaiseTimeEvent(long eventID) {\n"
        + "\t\tincomingEventQueue.Enqueue(() => timeEvents[eventID] = true);\n\t\tRunCycle();\n\t}"));
  }
}
