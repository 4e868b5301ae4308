/*
 * Checks the trace support in generated C#. With the tracing option, the TraceEvent and
 * TraceEventType files must exist, and Sample.cs must declare a handler delegate and event and
 * raise a notice on state entry, state exit, a fired transition, and the start and end of
 * RunCycle. Without the option, neither file exists and Sample.cs contains no "Trace" text. The
 * second test cross-checks every type and feature name used against the core's
 * TRACE_EVENT_TYPE_MAP and the class's own Feature enum.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import com.syvilia.sct.generator.core.tracing.TraceEvent;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class TracingTest {
  /**
   * Common prefix of every expected notification; the event type is closed over Sample and
   * nullable State and Feature.
   */
  private static final String RAISE_TRACE_EVENT = "RaiseTraceEvent(new TraceEvent<Sample, State?, Feature?>(TraceEventType.";

  @Test
  void tracingWritesTheTraceUnitsTheTraceEventAccessorAndTheNotifications() {
    Map<String, String> files = Example.run("--tracing");
    String sample = files.get("Sample.cs");
    assertTrue(files.get("TraceEvent.cs").contains("public class TraceEvent<M, S, F> where M : IStatemachine {"));
    assertTrue(files.get("TraceEventType.cs").contains("public enum TraceEventType"));
    // Most snippets include the neighbouring statement, so order is checked as well: StateEntered
    // must precede setting the state vector to main_A, and TransitionFired must precede
    // ExitSequence_main_A.
    for (String snippet : List.of(
        "public delegate void TraceEventHandler(Sample sender, TraceEvent<Sample, State?, Feature?> e);",
        "public event TraceEventHandler? OnTraceEvent;",
        "protected void RaiseTraceEvent(TraceEvent<Sample, State?, Feature?> value) {\n\t\tOnTraceEvent?.Invoke(this, value);",
        RAISE_TRACE_EVENT + "StateEntered, this, State.main_A, null!, null!));\n\t\tstateConfVector[0] = State.main_A;",
        RAISE_TRACE_EVENT + "StateExited, this, State.main_B, null!, null!));\n\t}",
        RAISE_TRACE_EVENT + "TransitionFired, this, State.main_A, null!, 1));\n\t\tExitSequence_main_A();",
        "public void RunCycle() {\n\t\t" + RAISE_TRACE_EVENT + "RunCycleBegin, this));",
        RAISE_TRACE_EVENT + "RunCycleEnd, this));\n\t}")) {
      // The snippet is the failure message, so a failing run shows which one is missing.
      assertTrue(sample.contains(snippet), snippet);
    }
    Map<String, String> plain = Example.run();
    assertFalse(plain.containsKey("TraceEvent.cs") || plain.containsKey("TraceEventType.cs"));
    // Any occurrence of "Trace", even inside another word, fails the plain run.
    assertFalse(plain.get("Sample.cs").contains("Trace"));
  }

  /** The type enum lists the map's kinds; every type and feature the class names is declared. */
  @Test
  void notificationsNameOnlyDeclaredTraceEventTypesAndFeatures() {
    Map<String, String> files = Example.run("--tracing", "--event-driven");
    String sample = files.get("Sample.cs");
    // The LinkedHashSet drops repeated type names while keeping the map's order; for values A, B,
    // A the expected body is "{\n\tA,\n\tB,\n}", each name followed by a comma, the last one
    // before the closing brace included.
    String types = String.join(",\n\t", List.copyOf(new LinkedHashSet<>(TraceEvent.TRACE_EVENT_TYPE_MAP.values())));
    assertTrue(files.get("TraceEventType.cs").contains("{\n\t" + types + ",\n}"));
    // The slice runs from the Feature enum's declaration to the first closing brace after it, so
    // it holds only the enumerator lines as long as the enum body has no brace of its own.
    String features = sample.substring(sample.indexOf("public enum Feature"));
    features = features.substring(0, features.indexOf('}'));
    // Each match fills exactly one group: group 1 for a trace event type, group 2 for a feature.
    Matcher used = Pattern.compile("TraceEventType\\.(\\w+)|Feature\\.(\\w+)").matcher(sample);
    while (used.find()) {
      if (used.group(1) != null) {
        assertTrue(TraceEvent.TRACE_EVENT_TYPE_MAP.containsValue(used.group(1)), used.group());
      } else {
        // The tab before and the comma and newline after mean only a whole enumerator line
        // matches, so a name that is just a prefix of a declared feature fails.
        assertTrue(features.contains("\t" + used.group(2) + ",\n"), used.group());
      }
    }
    // generator-made members (the raised flag of "go") are no features
    assertFalse(features.contains("GoRaised"));
  }
}
