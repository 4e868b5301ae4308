/*
 * Argument parsing in the example runner rejects an unknown option, even one following a valid
 * option, and rejects an option given without its value. Each case throws IllegalArgumentException
 * with a message naming the option, through both run and main.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import org.junit.jupiter.api.Test;

class ExampleOptionsTest {
  @Test
  void anUnknownOptionOrAMissingValueStopsTheRunNamingTheOption() {
    assertEquals("unknown option --thread-safety",
        assertThrows(IllegalArgumentException.class, () -> Example.run("--debug", "--thread-safety")).getMessage());
    assertEquals("missing value for --base-namespace",
        assertThrows(IllegalArgumentException.class, () -> Example.main(new String[] {"--base-namespace"})).getMessage());
  }
}
