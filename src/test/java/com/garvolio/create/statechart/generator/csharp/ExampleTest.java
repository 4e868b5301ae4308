/*
 * Runs the example's main entry with a JUnit temporary folder as output. It checks that exactly
 * the statemachine and its five library files are written there, and that Sample.cs holds the
 * cycle-based class.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleTest {
  @Test
  void theRunCommandWritesTheStatemachineAndTheLibraryFilesToTheOutputFolder(@TempDir final Path out) throws Exception {
    Example.main(new String[] {"--out", out.toString()});
    // Files.list keeps a directory handle open, so try-with-resources closes it. The names are
    // sorted because the listing order is unspecified.
    try (Stream<Path> files = Files.list(out)) {
      assertEquals(List.of("ICycleBasedStatemachine.cs", "IStatemachine.cs", "ITimed.cs", "ITimerService.cs", "Sample.cs",
          "VirtualTimer.cs"), files.map(f -> f.getFileName().toString()).sorted().toList());
    }
    assertTrue(Files.readString(out.resolve("Sample.cs")).contains("public class Sample : ICycleBasedStatemachine, ITimed {"));
  }
}
