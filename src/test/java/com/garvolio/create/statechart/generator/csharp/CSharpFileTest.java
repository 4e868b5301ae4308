/*
 * Checks that a C# file is built from a compilation-unit package and that the file is named after
 * that package. The test nests a namespace package, and a plain package inside it, within the
 * unit, then adds an enum directly to the unit. The expected text shows the header first, then one
 * namespace block, then top-level members. The plain package adds no block of its own: its class C
 * is written inside the enclosing namespace, after B.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.csharp.artifacts.CSharpFile;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpCompilationUnit;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNamespace;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.generator.core.GeneratorHostModule;
import com.syvilia.sct.model.sgen.SGenFactory;
import org.junit.jupiter.api.Test;

class CSharpFileTest {
  @Test
  void unitIsWrittenWithUsingsNamespaceBlocksAndMemberTemplates() {
    // One injector serves every component below, so the unit, the namespace, the declaration
    // template and the file writer share the same bindings.
    Injector injector = Guice.createInjector(new GeneratorHostModule(SGenFactory.eINSTANCE.createGeneratorEntry(), false),
        new CsharpGeneratorModule());
    TypeBuilder tb = injector.getInstance(TypeBuilder.class);
    // The unit's name sets the file name: "Unit" gives "Unit.cs", as the first assertion shows.
    Package unit = injector.getInstance(CsharpCompilationUnit.class)._compilationUnit();
    unit.setName("Unit");
    Package namespace = injector.getInstance(CsharpNamespace.class)._namespace();
    namespace.setName("Com.Acme");
    // This package comes straight from the factory, not from CsharpNamespace, so no namespace line
    // is written for it.
    Package plain = TypesFactory.eINSTANCE.createPackage();
    plain.setName("NoNamespace");
    ComplexType c = tb._complexType("C");
    // The template registered for C's declaration produces "// about C", which appears directly
    // above class C and gets the same single-tab indent.
    injector.getInstance(GeneratorAssignment.class).generateDeclarationWith(c, () -> "// about " + c.getName());
    plain.getMember().add(c);
    namespace.getMember().add(tb._complexType("B"));
    namespace.getMember().add(plain);
    EnumerationType e = TypesFactory.eINSTANCE.createEnumerationType();
    e.setName("E");
    Enumerator a = TypesFactory.eINSTANCE.createEnumerator();
    a.setName("A");
    e.getEnumerator().add(a);
    // Insertion order is output order: the namespace block comes first, then enum E at top level.
    unit.getMember().add(namespace);
    unit.getMember().add(e);
    CSharpFile file = injector.getInstance(CSharpFile.class);
    file.setCompilationUnit(unit);
    assertEquals("Unit.cs", file.fileName());
    // Expected layout: the nullable directive, five using lines, and a blank line between the
    // members of a block.
    assertEquals("#nullable enable\n\nusing System;\nusing System.Collections.Generic;\nusing System.Linq;\n"
        + "using System.Threading;\nusing System.Threading.Tasks;\n\nnamespace Com.Acme\n{\n\tpublic class B {\n\t}\n\n"
        + "\t// about C\n\tpublic class C {\n\t}\n}\n\npublic enum E\n{\n\tA\n}\n", file.content());
  }
}
