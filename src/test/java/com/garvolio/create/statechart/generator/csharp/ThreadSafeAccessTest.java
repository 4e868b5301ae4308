/*
 * Checks the C# text that Example.run generates with and without the thread-safe option by
 * searching the returned Sample.cs or Parent.cs for exact tab-indented snippets. With the option,
 * public raisers and the run entry point must be async methods that await one shared semaphore
 * inside try/finally, and the nested interface must borrow its parent's semaphore. The internal
 * event raiser and the submachine shadow raiser must stay unguarded. Without the option, no
 * semaphore or async text may appear.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvolio.create.statechart.generator.csharp.example.Example;
import org.junit.jupiter.api.Test;

class ThreadSafeAccessTest {
  @Test
  void entryPointsAreGuardedBySemaphoreAndAsync() {
    String cs = Example.run("--thread-safe", "--event-driven").get("Sample.cs");
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
    // exact number of declarations even when one ends the text; exactly one means every entry
    // point shares a single semaphore.
    assertEquals(1, cs.split("private readonly SemaphoreSlim semaphore = new SemaphoreSlim\\(1, 1\\);", -1).length - 1);
    assertTrue(cs.contains("\tpublic async Task RaiseE() {\n\t\tawait semaphore.WaitAsync();\n\t\ttry {\n"));
    assertTrue(cs.contains("\t\t} finally {\n\t\t\tsemaphore.Release();\n\t\t}\n\t}\n"));
    assertTrue(cs.contains("\tpublic async Task TriggerWithoutEvent() {\n\t\tawait semaphore.WaitAsync();\n\t\ttry {\n"));
    // the time event callback of ITimed stays void and waits synchronously
    assertTrue(cs.contains("\tpublic void RaiseTimeEvent(long eventID) {\n\t\tsemaphore.Wait();\n\t\ttry {\n"));
  }

  @Test
  void namedInterfaceRaiserUsesTheParentsSemaphore() {
    String cs = Example.run("--thread-safe").get("Sample.cs");
    // The interface declares RaiseGo as returning Task, so it matches the async implementation
    // checked next.
    assertTrue(cs.contains("\t\tpublic Task RaiseGo();\n"));
    // The nested class has no semaphore of its own; it awaits the outer machine's through parent,
    // so callers of the interface and of the outer methods contend for the same permit.
    assertTrue(cs.contains("\t\tpublic async Task RaiseGo() {\n\t\t\tawait parent.semaphore.WaitAsync();\n"));
    assertTrue(cs.contains("\t\t\t} finally {\n\t\t\t\tparent.semaphore.Release();\n"));
  }

  @Test
  void localEventRaiserIsNotGuarded() {
    // raised from inside the run cycle, which may hold the semaphore already
    String cs = Example.run("--thread-safe", "--event-driven").get("Sample.cs");
    assertTrue(cs.contains("\tprotected async Task RaiseTick() {\n\t\tinternalEventQueue.Enqueue("));
  }

  @Test
  void shadowEventRaiserReturnsPlainTask() {
    String cs = Example.run("--thread-safe", "--submachine").get("Parent.cs");
    assertTrue(cs.contains("\tprivate async Task RaiseSub_done(bool value) {\n"));
    // No method of the parent may wrap a Task in another Task.
    assertFalse(cs.contains("Task<Task>"));
  }

  @Test
  void withoutOptionPlainMethods() {
    String cs = Example.run("--event-driven").get("Sample.cs");
    assertTrue(cs.contains("\tpublic void RaiseE() {\n"));
    assertTrue(cs.contains("\tpublic void TriggerWithoutEvent() {\n"));
    // Neither the semaphore nor the async keyword may appear anywhere in the file when the option
    // is off.
    assertFalse(cs.contains("semaphore"));
    assertFalse(cs.contains("async"));
  }
}
