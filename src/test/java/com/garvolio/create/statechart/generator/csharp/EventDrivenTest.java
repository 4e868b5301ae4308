/*
 * Checks the event-driven variant of the sample. The machine implements IEventDrivenStatemachine
 * and keeps separate queues for internal and incoming events. Each raise becomes a queued
 * delegate, and a cycle drains the queues one event per micro step.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class EventDrivenTest {
  @Test
  void anEventDrivenMachineQueuesItsEventsAndRunsACycleForEach() {
    Map<String, String> files = Example.run("--event-driven");
    assertTrue(files.get("IEventDrivenStatemachine.cs").contains("public interface IEventDrivenStatemachine : IStatemachine {"));
    String sample = files.get("Sample.cs");
    assertTrue(sample.contains("public class Sample : IEventDrivenStatemachine, ITimed {"));
    assertTrue(sample.contains("private Queue<Delegate> internalEventQueue = new Queue<Delegate>();"));
    assertTrue(sample.contains("private Queue<Delegate> incomingEventQueue = new Queue<Delegate>();"));
    // The flag and value assignments are wrapped in a delegate on the incoming queue, and RunCycle
    // is called at once, so each raise is processed before the raise method returns.
    assertTrue(sample.contains("public void RaiseInValue(long value) {\n\t\tincomingEventQueue.Enqueue(() => {\n"
        + "\t\t\tinValueValue = value;\n\t\t\tinValueRaised = true;\n\t\t});\n\t\tRunCycle();\n\t}"));
    assertTrue(sample.contains("protected void RaiseTick() {\n\t\tinternalEventQueue.Enqueue(() => {\n\t\t\ttickRaised = true;\n"));
    // internal events come first
    assertTrue(sample.contains("if(internalEventQueue.Any()) {\n\t\t\tDelegate delegateToRun = internalEventQueue.Dequeue();\n"
        + "\t\t\tdelegateToRun.DynamicInvoke();\n\t\t\treturn true;\n\t\t}\n\t\telse if(incomingEventQueue.Any()) {"));
    // RunCycle pulls an event first and runs micro steps only if one was found, so a cycle started
    // with both queues empty only clears out events.
    assertTrue(sample.contains("public void RunCycle() {\n\t\tClearOutEvents();\n\t\tif (GetNextEvent() == true) {\n"
        + "\t\t\tdo { \n\t\t\t\tMicroStep();\n\t\t\t} while (GetNextEvent() == true);\n\t\t}\n\t}"));
  }
}
