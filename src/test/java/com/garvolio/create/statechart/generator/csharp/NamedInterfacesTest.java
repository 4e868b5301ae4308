package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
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
    assertTrue(sample.contains("public IUser User { get { return user; } }"));
    assertTrue(sample.contains("\tprivate class UserImpl : IUser {\n"));
    assertTrue(sample.contains("\t\tpublic required IUser.IOperationCallback? operationCallback_ID;\n"));
    assertTrue(sample.contains("\t\tpublic event IUser.ReadyHandler? OnReady;\n"));
    assertTrue(sample.contains("\t\t[System.Diagnostics.CodeAnalysis.SetsRequiredMembers]\n\t\tpublic UserImpl(Sample parent)\n"));
    assertTrue(sample.contains("\t\tpublic void RaiseReady() {\n\t\t\tOnReady?.Invoke(this, new EventArgs());\n"));
    // the out variable notifies its changes
    assertTrue(sample.contains("\t\tpublic event EventHandler<PropertyChangedEventArgs>? LevelChanged;\n"));
    assertTrue(sample.contains("\t\tpublic class PropertyChangedEventArgs : EventArgs {\n"));
    assertTrue(sample.contains("set { level = value; LevelChanged?.Invoke(this, new PropertyChangedEventArgs { NewValue = value }); }"));
    // the default interface's callback sits in the state machine class
    assertTrue(sample.contains("\tpublic interface IOperationCallback {\n\t\tpublic void Log(long v);\n\t}"));
    assertTrue(sample.contains("\tprivate IOperationCallback? operationCallback;\n"));
    // the flow's code reaches the interface's members through the state machine's member "user"
    assertTrue(sample.contains("\tuser = new UserImpl(this);\n"));
    assertTrue(sample.contains("return user.GoRaised == true;"));
    assertTrue(sample.contains("\t\tuser.RaiseReady();\n"));
    assertTrue(sample.contains("\t\tuser.Count = user.operationCallback_ID.Next();\n\t\toperationCallback.Log(user.Count);\n"));
  }

  @Test
  void outVariablesOfASubmachinesNamedInterfaceStayOutOfTheParent() {
    Map<String, String> files = Example.run("--submachine");
    assertTrue(files.get("Sample.cs").contains("public event EventHandler<PropertyChangedEventArgs>? LevelChanged;"));
    assertTrue(files.get("Parent.cs").contains("public class Parent : "));
    assertFalse(files.get("Parent.cs").contains("LevelChanged"));
    assertFalse(files.get("Parent.cs").contains("PropertyChangedEventArgs"));
    assertFalse(files.get("Parent.cs").contains("class User"));
  }
}
