/*
 * Produces the text of ITimerService.cs, the C# interface a timed state machine uses to start and
 * stop the timers of its time events. The body is fixed text, except that the SetTimer and
 * UnsetTimer names are read from TimerService. It is handed to timerFile of the timer namespace
 * transformation, which returns the final file text.
 */
package com.garvolio.create.base.generator.csharp.artifacts;

import com.garvolio.create.base.generator.core.artifacts.IContent;
import com.garvolio.create.base.generator.core.concepts.TimerService;
import com.garvolio.create.base.generator.csharp.transformation.TimerNamespaceTransformation;
import com.google.inject.Inject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * ITimerService.cs: the timer service a timed state machine schedules its time events with.
 */
public class CsharpITimerService implements IContent {
  @Inject
  @Extension
  protected TimerNamespaceTransformation _timerNamespaceTransformation;

  @Inject
  @Extension
  protected TimerService _timerService;

  @Override
  public String content() {
    // Both methods take an ITimed callback, so this interface compiles only where ITimed.cs is
    // present too. The names come from TimerService, so they match the calls made through the
    // state machine's timerService member.
    return this._timerNamespaceTransformation.timerFile(
        "/// <summary>\n"
      + "/// Schedules the time events of state machines. Times are given in milliseconds.\n"
      + "/// </summary>\n"
      + "public interface ITimerService\n"
      + "{\n"
      + "\t/// <summary>\n"
      + "\t/// Starts the timer of a time event: after the given time the service calls\n"
      + "\t/// callback.RaiseTimeEvent(eventID), again after each period if the timer is periodic.\n"
      + "\t/// A running timer of the same event is replaced.\n"
      + "\t/// </summary>\n"
      + "\tvoid " + this._timerService.setTimer() + "(ITimed callback, int eventID, long time, bool isPeriodic);\n"
      + "\n"
      + "\t/// <summary>Stops the timer of a time event.</summary>\n"
      + "\tvoid " + this._timerService.unsetTimer() + "(ITimed callback, int eventID);\n"
      + "\n"
      + "\t/// <summary>Stops all timers.</summary>\n"
      + "\tvoid Cancel();\n"
      + "}\n");
  }
}
