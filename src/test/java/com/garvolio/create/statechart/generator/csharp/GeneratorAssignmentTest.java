/*
 * A GeneratorAssignment stores declaration and definition templates per model element as suppliers
 * that run only when the code is requested, so a later rename from a to b shows in the output. An
 * element without a template gives empty code, and a second template of one kind replaces the
 * first. The element ends with two adapters, one per kind.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import org.junit.jupiter.api.Test;

class GeneratorAssignmentTest {
  @Test
  void templatesAreEvaluatedWhenAskedForAndTheLastOfEachKindCounts() {
    GeneratorAssignment assignment = new GeneratorAssignment();
    Property p = new TypeBuilder()._variable("a");
    assertEquals("", assignment.declarationCode(p).toString());
    assignment.generateDeclarationWith(p, () -> "old " + p.getName());
    assignment.generateDeclarationWith(p, () -> "decl " + p.getName());
    assignment.generateDefinitionWith(p, () -> "def " + p.getName());
    p.setName("b");
    assertEquals("decl b", assignment.declarationCode(p).toString());
    assertEquals("def b", assignment.definitionCode(p).toString());
    assertEquals(2, p.eAdapters().size());
  }
}
