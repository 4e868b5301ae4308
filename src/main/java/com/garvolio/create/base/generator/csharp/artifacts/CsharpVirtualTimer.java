package com.garvolio.create.base.generator.csharp.artifacts;

import com.garvolio.create.base.generator.core.artifacts.IContent;
import com.garvolio.create.base.generator.core.concepts.TimedInterface;
import com.garvolio.create.base.generator.core.concepts.TimerService;
import com.garvolio.create.base.generator.csharp.transformation.TimerNamespaceTransformation;
import com.google.inject.Inject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * VirtualTimer.cs: a timer service on a virtual clock. Time passes only by TimeLeap, which raises
 * the time events that fall due in time order; this makes timed state machines testable.
 */
public class CsharpVirtualTimer implements IContent {
  @Inject
  @Extension
  protected TimerNamespaceTransformation _timerNamespaceTransformation;

  @Inject
  @Extension
  protected TimerService _timerService;

  @Inject
  @Extension
  protected TimedInterface _timedInterface;

  @Override
  public String content() {
    return this._timerNamespaceTransformation.timerFile(
        "/// <summary>\n"
      + "/// A timer service on a virtual clock in milliseconds. Time passes only when TimeLeap is called.\n"
      + "/// </summary>\n"
      + "public class VirtualTimer : ITimerService\n"
      + "{\n"
      + "\tprivate sealed class TimeEventTask\n"
      + "\t{\n"
      + "\t\tpublic required ITimed Callback { get; init; }\n"
      + "\t\tpublic required int EventID { get; init; }\n"
      + "\t\tpublic required long Period { get; init; }\n"
      + "\t\tpublic required bool IsPeriodic { get; init; }\n"
      + "\t\tpublic required long Order { get; init; }\n"
      + "\t\tpublic long DueTime { get; set; }\n"
      + "\t}\n"
      + "\n"
      + "\tprivate readonly List<TimeEventTask> tasks = new List<TimeEventTask>();\n"
      + "\n"
      + "\tprivate readonly object timerLock = new object();\n"
      + "\n"
      + "\tprivate long currentTime;\n"
      + "\n"
      + "\tprivate long taskCount;\n"
      + "\n"
      + "\t/// <summary>The virtual time in milliseconds.</summary>\n"
      + "\tpublic long CurrentTime\n"
      + "\t{\n"
      + "\t\tget { lock (timerLock) { return currentTime; } }\n"
      + "\t}\n"
      + "\n"
      + "\tpublic void " + this._timerService.setTimer() + "(ITimed callback, int eventID, long time, bool isPeriodic)\n"
      + "\t{\n"
      + "\t\tlock (timerLock)\n"
      + "\t\t{\n"
      + "\t\t\ttasks.RemoveAll(t => t.Callback == callback && t.EventID == eventID);\n"
      + "\t\t\ttasks.Add(new TimeEventTask { Callback = callback, EventID = eventID, Period = time, IsPeriodic = isPeriodic,\n"
      + "\t\t\t\tOrder = taskCount++, DueTime = currentTime + time });\n"
      + "\t\t}\n"
      + "\t}\n"
      + "\n"
      + "\tpublic void " + this._timerService.unsetTimer() + "(ITimed callback, int eventID)\n"
      + "\t{\n"
      + "\t\tlock (timerLock)\n"
      + "\t\t{\n"
      + "\t\t\ttasks.RemoveAll(t => t.Callback == callback && t.EventID == eventID);\n"
      + "\t\t}\n"
      + "\t}\n"
      + "\n"
      + "\tpublic void Cancel()\n"
      + "\t{\n"
      + "\t\tlock (timerLock)\n"
      + "\t\t{\n"
      + "\t\t\ttasks.Clear();\n"
      + "\t\t}\n"
      + "\t}\n"
      + "\n"
      + "\t/// <summary>\n"
      + "\t/// Advances the virtual time by the given milliseconds. Each time event that falls due is raised\n"
      + "\t/// at its time, earliest first; periodic timers are raised once per elapsed period.\n"
      + "\t/// </summary>\n"
      + "\tpublic void TimeLeap(long milliseconds)\n"
      + "\t{\n"
      + "\t\tlong stopTime;\n"
      + "\t\tlock (timerLock)\n"
      + "\t\t{\n"
      + "\t\t\tstopTime = currentTime + milliseconds;\n"
      + "\t\t}\n"
      + "\t\twhile (true)\n"
      + "\t\t{\n"
      + "\t\t\tTimeEventTask? next;\n"
      + "\t\t\tlock (timerLock)\n"
      + "\t\t\t{\n"
      + "\t\t\t\tnext = tasks.Where(t => t.DueTime <= stopTime).OrderBy(t => t.DueTime).ThenBy(t => t.Order).FirstOrDefault();\n"
      + "\t\t\t\tif (next == null)\n"
      + "\t\t\t\t{\n"
      + "\t\t\t\t\tcurrentTime = stopTime;\n"
      + "\t\t\t\t\treturn;\n"
      + "\t\t\t\t}\n"
      + "\t\t\t\tcurrentTime = next.DueTime;\n"
      + "\t\t\t\tif (next.IsPeriodic && next.Period > 0)\n"
      + "\t\t\t\t{\n"
      + "\t\t\t\t\tnext.DueTime += next.Period;\n"
      + "\t\t\t\t}\n"
      + "\t\t\t\telse\n"
      + "\t\t\t\t{\n"
      + "\t\t\t\t\ttasks.Remove(next);\n"
      + "\t\t\t\t}\n"
      + "\t\t\t}\n"
      + "\t\t\tnext.Callback." + this._timedInterface.raiseTimeEvent() + "(next.EventID);\n"
      + "\t\t}\n"
      + "\t}\n"
      + "}\n");
  }
}
