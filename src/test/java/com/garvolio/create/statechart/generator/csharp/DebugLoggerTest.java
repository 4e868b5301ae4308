/*
 * Compares a debug run with a plain run, both placing library files under lib. The debug run adds
 * lib/Logger.cs with exactly CsharpLogger's content, and Sample.cs is identical in both runs. The
 * plain run produces no path containing Logger.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garvolio.create.base.generator.csharp.artifacts.CsharpLogger;
import com.garvolio.create.statechart.generator.csharp.example.Example;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DebugLoggerTest {
  @Test
  void debugExecutionWritesTheLoggerToTheLibraryAndNoLoggerMember() {
    Map<String, String> debug = Example.run("--debug", "--library-folder", "lib");
    Map<String, String> plain = Example.run("--library-folder", "lib");
    assertEquals(new CsharpLogger().content(), debug.get("lib/Logger.cs"));
    assertEquals(plain.get("Sample.cs"), debug.get("Sample.cs"));
    assertFalse(plain.keySet().stream().anyMatch(path -> path.contains("Logger")));
  }
}
