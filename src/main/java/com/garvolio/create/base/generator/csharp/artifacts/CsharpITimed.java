/*
 * Produces the text of ITimed.cs as a fixed C# interface with one method. Its name comes from
 * TimedInterface, and the body is passed to timerFile of the timer namespace transformation, which
 * returns the final file text.
 */
package com.garvolio.create.base.generator.csharp.artifacts;

import com.garvolio.create.base.generator.core.artifacts.IContent;
import com.garvolio.create.base.generator.core.concepts.TimedInterface;
import com.garvolio.create.base.generator.csharp.transformation.TimerNamespaceTransformation;
import com.google.inject.Inject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * ITimed.cs: the interface through which a timer service raises the time events of a state machine.
 */
public class CsharpITimed implements IContent {
  @Inject
  @Extension
  protected TimerNamespaceTransformation _timerNamespaceTransformation;

  @Inject
  @Extension
  protected TimedInterface _timedInterface;

  @Override
  public String content() {
    // The method name is read from TimedInterface, so it matches the RaiseTimeEvent operation of
    // the model's timed interface and the callback call documented in ITimerService.cs.
    return this._timerNamespaceTransformation.timerFile(
        "/// <summary>\n"
      + "/// A state machine with time events. Its timer service calls " + this._timedInterface.raiseTimeEvent() + "\n"
      + "/// when the time of a scheduled time event has come.\n"
      + "/// </summary>\n"
      + "public interface ITimed\n"
      + "{\n"
      + "\t/// <summary>Raises the time event with the given index.</summary>\n"
      + "\tvoid " + this._timedInterface.raiseTimeEvent() + "(long eventID);\n"
      + "}\n");
  }
}
