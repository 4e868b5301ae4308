/*
 * Renames the sample statechart's variables or parameters to C#-reserved names, generates the
 * code, and checks the escaped identifiers in Sample.cs.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import com.garvolio.create.statechart.generator.csharp.example.SampleStatecharts;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.Parameter;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.stext.stext.VariableDefinition;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

class CsharpNamingTest {
  /** The sample with its variables x and y and the parameter v of "log" renamed, in the statechart and the flow. */
  private static String sampleWith(final Map<String, String> names) {
    // Contents of both the flow and its source statechart are gathered, so each rename reaches
    // both models consistently.
    ExecutionFlow flow = SampleStatecharts.sample();
    List<EObject> all = new ArrayList<>();
    flow.eAllContents().forEachRemaining(all::add);
    flow.getSourceElement().eAllContents().forEachRemaining(all::add);
    for (EObject o : all) {
      // Only variables and parameters whose current name is a key are renamed; everything else
      // keeps its name.
      if ((o instanceof VariableDefinition || o instanceof Parameter) && names.containsKey(((NamedElement) o).getName())) {
        ((NamedElement) o).setName(names.get(((NamedElement) o).getName()));
      }
    }
    // The entry points at the statechart; generation returns text keyed by file name.
    GeneratorEntry entry = SGenFactory.eINSTANCE.createGeneratorEntry();
    entry.setElementRef(flow.getSourceElement());
    return Example.generate(flow, entry, false).get("Sample.cs");
  }

  @Test
  void userNamesThatClashWithCsharpAreEscaped() {
    // x becomes lock, y becomes value and log's parameter v becomes object.
    String sample = sampleWith(Map.of("x", "lock", "y", "value", "v", "object"));
    // A clashing field gets the suffix _ID, and its property is the capitalized form Lock_ID.
    assertTrue(sample.contains("\tprivate long lock_ID = 0L;\n"));
    assertTrue(sample.contains("public long Lock_ID { get { return lock_ID; } set { lock_ID = value;  }}"));
    // a field named "value" would be hidden by the setter's parameter
    assertTrue(sample.contains("set { value_ID = value;  }}"));
    // A clashing parameter is escaped with an @ prefix instead of a suffix.
    assertTrue(sample.contains("\t\tpublic void Log(long @object);\n"));
  }
}
