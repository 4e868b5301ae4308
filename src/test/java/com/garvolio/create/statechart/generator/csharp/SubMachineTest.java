/*
 * Checks the parent and submachine pair built by the example. The child implements
 * ISubStatemachine and reports each raised event to a context that the parent installs through its
 * Sub setter. The parent forwards the child's out events through handlers. The last test strips
 * the child's events and checks that the context is still installed.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import com.garvolio.create.statechart.generator.csharp.example.SampleStatecharts;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import org.eclipse.emf.ecore.util.EcoreUtil;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SubMachineTest {
  @Test
  void parentWithSubmachineWritesBothUnitsAndSetsTheChildsContext() {
    Map<String, String> files = Example.run("--submachine");
    assertTrue(files.get("ISubStatemachine.cs").contains("public interface ISubStatemachine : IStatemachine {\n"
        + "\tpublic void SetSubmachineContext(ISubmachineContext context);\n\t\n\tpublic void EnableNextEvent();\n}"));
    assertTrue(files.get("ISubmachineContext.cs").contains("public interface ISubmachineContext {\n\tpublic void EventRaised();\n}"));
    String parent = files.get("Parent.cs");
    assertTrue(parent.contains("\tprivate Sample? sub;\n"));
    // The setter stores the child, passes it a context built from the parent and a delegate, and
    // subscribes HandleSub_done to OnDone.
    assertTrue(parent.contains("\tpublic Sample Sub { get { return sub; } set { sub = value; "
        + "sub.SetSubmachineContext(new SubmachineCtx(this,() => \n"));
    assertTrue(parent.contains("sub.EnableNextEvent();\n"));
    assertTrue(parent.contains("\tsub.OnDone += HandleSub_done; }}\n"));
    // The handler casts the incoming EventArgs back to the child's DoneEventArgs, so the boolean
    // payload passes on as the parent's sub_done event.
    assertTrue(parent.contains("\tprivate void HandleSub_done(object sender, EventArgs e) {\n"
        + "\t\tRaiseSub_done(((Sample.DoneEventArgs) e).Payload);\n"));
    assertTrue(parent.contains("\t\tSub.RaiseE();\n"));
    // the sub machine implements the sub machine interface and its raisers notify the context
    String sample = files.get("Sample.cs");
    assertTrue(sample.contains("public class Sample : ISubStatemachine, ITimed {\n"));
    assertTrue(sample.contains("\tpublic void RaiseE() {\n\t\teRaised = true;\n\t\tsubmachineContext.EventRaised();\n\t}"));
    // Raisers inside the named interface class reach the context through their parent machine.
    assertTrue(sample.contains("\t\t\tparent.submachineContext.EventRaised();\n"));
    assertTrue(sample.contains("\tpublic void SetSubmachineContext(ISubmachineContext context) {\n"
        + "\t\tsubmachineContext = context;\n\t}"));
  }

  @Test
  void anEventTheSubMachineRaisesInItsOwnCycleStartsNoNestedCycle() {
    // the local event "tick" raised in an entry action is left to the running cycle's loop
    assertTrue(Example.run("--submachine", "--event-driven").get("Parent.cs").contains("\t\tpublic void EventRaised() {\n"
        + "\t\t\tif (!enabling) {\n\t\t\t\tenabling = true;\n\t\t\t\tnextEvent.Invoke();\n\t\t\t\tenabling = false;\n\t\t\t}\n"));
  }

  @Test
  void aSubMachineWithoutEventsStillGetsItsContext() {
    // Index 1 holds the parent flow, and sub is its member typed by the child machine.
    ExecutionFlow parent = SampleStatecharts.submachineFlows(false).get(1);
    TypedDeclaration sub = (TypedDeclaration) parent.getScopes().get(0).getDeclarations().stream()
        .filter(d -> d.getName().equals("sub")).findFirst().get();
    // the child's type without its events, in its default and its named interface
    Lists.newArrayList(Iterators.filter(sub.getType().eAllContents(), EventDefinition.class)).forEach(EcoreUtil::remove);
    String code = Example.generate(parent, SGenFactory.eINSTANCE.createGeneratorEntry(), false).get("Parent.cs");
    // The setter still installs the context, so that wiring does not depend on the child having
    // any events.
    assertTrue(code.contains("\tpublic Sample Sub { get { return sub; } set { sub = value; "
        + "sub.SetSubmachineContext(new SubmachineCtx(this,() => \n"));
  }
}
