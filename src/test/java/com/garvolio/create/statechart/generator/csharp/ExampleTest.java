package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ExampleTest {
  @Test
  void defaultOptionsWriteTheStatemachineAndTheCycleBasedLibrary() {
    Map<String, String> files = Example.run();
    assertEquals(List.of("Sample.cs", "IStatemachine.cs", "ICycleBasedStatemachine.cs", "ITimed.cs", "ITimerService.cs",
        "VirtualTimer.cs"), List.copyOf(files.keySet()));
    assertTrue(files.get("Sample.cs").contains("public class Sample : ICycleBasedStatemachine, ITimed {"));
  }
}
