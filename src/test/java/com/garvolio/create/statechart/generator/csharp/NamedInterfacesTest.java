/*
 * Checks the code generated for the sample's named interface user and for observable out
 * variables. Several tests edit the sample flow, attaching a meta feature to the declarations of a
 * given name in every scope. The regenerated class then gains a change event, an args class or a
 * plain EventArgs. The statemachine reaches interface members through its user field, which is
 * created with the machine as parent. One test checks that constructor rule on hand-built types,
 * and a submachine run checks that the child's interface classes stay out of the parent.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.model.bindings.OutProperty;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineConstructor;
import com.garvolio.create.statechart.generator.csharp.example.Example;
import com.garvolio.create.statechart.generator.csharp.example.SampleStatecharts;
import com.google.inject.Injector;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.generator.core.codemodel.InterfaceContext;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.sgraph.Scope;
import java.util.Map;
import org.junit.jupiter.api.Test;

class NamedInterfacesTest {
  @Test
  void theNamedInterfaceClassItsOutEventAndOperationCallbackAreUsedByTheStatemachine() {
    String sample = Example.run().get("Sample.cs");
    // the interface with its out event, operation callback and variables, and the class behind it
    assertTrue(sample.contains("public interface IUser {"));
    assertTrue(sample.contains("\t\tpublic event IUser.ReadyHandler? OnReady;\n"
        + "\t\tpublic void SetOperationCallback(IUser.IOperationCallback operationCallbackToRegister);\n"));
    assertTrue(sample.contains("\t\tpublic interface IOperationCallback {\n\t\t\tpublic long Next();\n\t\t}"));
    // The public property exposes only the interface. The private UserImpl class behind it holds
    // the operation callback the machine calls through user.
    assertTrue(sample.contains("public IUser User { get { return user; } }"));
    assertTrue(sample.contains("\tprivate class UserImpl : IUser {\n"));
    // The callback field is required, and the constructor taking the parent machine carries
    // SetsRequiredMembers, so creating UserImpl through it satisfies that requirement.
    assertTrue(sample.contains("\t\tpublic required IUser.IOperationCallback? operationCallback_ID;\n"));
    assertTrue(sample.contains("\t\tpublic event IUser.ReadyHandler? OnReady;\n"));
    assertTrue(sample.contains("\t\t[System.Diagnostics.CodeAnalysis.SetsRequiredMembers]\n\t\tpublic UserImpl(Sample parent)\n"));
    assertTrue(sample.contains("\t\tpublic void RaiseReady() {\n\t\t\tOnReady?.Invoke(this, new EventArgs());\n"));
    // the out variable notifies its changes
    assertTrue(sample.contains("\t\tpublic event EventHandler<PropertyChangedEventArgs>? LevelChanged;\n"));
    assertTrue(sample.contains("\t\tpublic class PropertyChangedEventArgs : EventArgs {\n"));
    // The setter stores the value before invoking LevelChanged, so handlers receive the new value
    // in NewValue.
    assertTrue(sample.contains("set { level = value; LevelChanged?.Invoke(this, new PropertyChangedEventArgs { NewValue = value }); }"));
    // the default interface's callback sits in the state machine class
    assertTrue(sample.contains("\tpublic interface IOperationCallback {\n\t\tpublic void Log(long v);\n\t}"));
    assertTrue(sample.contains("\tprivate IOperationCallback? operationCallback;\n"));
    // the flow's code reaches the interface's members through the state machine's member "user"
    assertTrue(sample.contains("\tuser = new UserImpl(this);\n"));
    assertTrue(sample.contains("return user.GoRaised == true;"));
    assertTrue(sample.contains("\t\tuser.RaiseReady();\n"));
    // The named interface's callback is reached as user.operationCallback_ID, while the default
    // interface's callback is called directly as operationCallback.
    assertTrue(sample.contains("\t\tuser.Count = user.operationCallback_ID.Next();\n\t\toperationCallback.Log(user.Count);\n"));
  }

  @Test
  void outVariablesOfASubmachinesNamedInterfaceStayOutOfTheParent() {
    Map<String, String> files = Example.run("--submachine");
    // The change event and its args class exist in the child Sample only. The parent holds the
    // child as a member but gets none of its interface's classes or events.
    assertTrue(files.get("Sample.cs").contains("public event EventHandler<PropertyChangedEventArgs>? LevelChanged;"));
    assertTrue(files.get("Parent.cs").contains("public class Parent : "));
    assertFalse(files.get("Parent.cs").contains("LevelChanged"));
    assertFalse(files.get("Parent.cs").contains("PropertyChangedEventArgs"));
    assertFalse(files.get("Parent.cs").contains("class User"));
  }

  /** The flow of Sample with the meta feature added to the flow's declaration of the given name. */
  private static ExecutionFlow sampleWithMetaFeature(final String name, final Declaration metaFeature) {
    return withMetaFeature(SampleStatecharts.sample(), name, metaFeature);
  }

  /**
   * Every scope is searched, so a name declared in two scopes gets the meta feature in each. A
   * matching declaration that is not a TypedDeclaration would throw ClassCastException at the
   * cast.
   */
  private static ExecutionFlow withMetaFeature(final ExecutionFlow flow, final String name, final Declaration metaFeature) {
    for (Scope scope : flow.getScopes()) {
      scope.getDeclarations().stream().filter(d -> d.getName().equals(name))
          .forEach(d -> ((TypedDeclaration) d).getMetaFeatures().add(metaFeature));
    }
    return flow;
  }

  @Test
  void outVariablesInTwoScopesEachFindTheArgsClassInTheirOwnClass() {
    // Observable x in the default interface, together with level in user, gives two
    // PropertyChangedEventArgs classes: one at class level with one tab and one nested in the
    // interface class with two tabs.
    ExecutionFlow flow = sampleWithMetaFeature("x", new TypeBuilder()._variable(OutProperty.OBSERVABLE, new TypeBuilder()._integer()));
    String sample = Example.generate(flow, SGenFactory.eINSTANCE.createGeneratorEntry(), false).get("Sample.cs");
    assertTrue(sample.contains("\n\tpublic class PropertyChangedEventArgs : EventArgs {\n"));
    assertTrue(sample.contains("\n\t\tpublic class PropertyChangedEventArgs : EventArgs {\n"));
    assertTrue(sample.contains("public event EventHandler<PropertyChangedEventArgs>? XChanged;"));
  }

  @Test
  void theFlowReadsAndWritesAnObservableVariableThroughItsPropertyInEitherInterface() {
    TypeBuilder tb = new TypeBuilder();
    // With x and count both observable, the flow's code reads and writes them through the X and
    // user.Count properties, so writes go through the setters that raise the change events.
    ExecutionFlow flow = withMetaFeature(sampleWithMetaFeature("x", tb._variable(OutProperty.OBSERVABLE, tb._integer())),
        "count", tb._variable(OutProperty.OBSERVABLE, tb._integer()));
    String sample = Example.generate(flow, SGenFactory.eINSTANCE.createGeneratorEntry(), false).get("Sample.cs");
    assertTrue(sample.contains("public event EventHandler<PropertyChangedEventArgs>? CountChanged;"));
    assertTrue(sample.contains("return eRaised && X >= 0L;"));
    assertTrue(sample.contains("\t\tX += 1L;\n"));
    assertTrue(sample.contains("\t\tuser.Count = user.operationCallback_ID.Next();\n\t\toperationCallback.Log(user.Count);\n"));
  }

  @Test
  void anOutEventWhoseMetaFeaturesAreOnlyOperationsHasNoArgsClass() {
    // An operation as meta feature brings no payload, so ready keeps the plain EventArgs.
    ExecutionFlow flow = sampleWithMetaFeature("ready", new TypeBuilder()._op("describe", new TypeBuilder()._void()));
    String sample = Example.generate(flow, SGenFactory.eINSTANCE.createGeneratorEntry(), false).get("Sample.cs");
    assertTrue(sample.contains("\t\tpublic void RaiseReady() {\n\t\t\tOnReady?.Invoke(this, new EventArgs());\n"));
  }

  @Test
  void aMemberWhoseTypeHasAParentIsCreatedWithTheStatemachineInTheConstructor() {
    TypeBuilder tb = new TypeBuilder();
    ComplexType impl = tb._complexType("HelperImpl");
    // HelperImpl declares a parent feature typed Machine, so a member of this type is built with
    // its machine passed in.
    impl.getFeatures().add(tb._variable(InterfaceContext.PARENT, tb._complexType("Machine")));
    ComplexType machine = tb._complexType("Machine");
    machine.getFeatures().add(tb._variable("helper", impl));
    Injector injector = TransformationTest.generatorInjector();
    // defineConstructor reports true when it writes a constructor.
    assertTrue(injector.getInstance(CsharpStatemachineConstructor.class).defineConstructor(machine));
    // Machine starts with helper as its only feature, so index 1 exists only after
    // defineConstructor has added a feature. That feature's definition creates helper with this.
    assertTrue(injector.getInstance(GeneratorAssignment.class).definitionCode(machine.getFeatures().get(1)).toString()
        .contains("public Machine(){\n\thelper = new HelperImpl(this);\n}"));
  }
}
