/*
 * Produces Logger.cs as a fixed string: a static C# class whose Log writes each message to the
 * console, prefixed by the local time in hours, minutes, seconds and milliseconds.
 */
package com.garvolio.create.base.generator.csharp.artifacts;

import com.garvolio.create.base.generator.core.artifacts.IContent;

/**
 * Logger.cs: the log output of state machines that trace their execution for debugging.
 */
public class CsharpLogger implements IContent {
  @Override
  public String content() {
    // The object overload writes "null" for a null value, or for one whose ToString returns null,
    // instead of an empty message.
    return "#nullable enable\n"
      + "\n"
      + "using System;\n"
      + "\n"
      + "/// <summary>\n"
      + "/// Writes log messages of state machines with a time stamp to the console.\n"
      + "/// </summary>\n"
      + "public static class Logger\n"
      + "{\n"
      + "\tpublic static void Log(string message)\n"
      + "\t{\n"
      + "\t\tConsole.WriteLine(DateTime.Now.ToString(\"HH:mm:ss.fff\") + \" \" + message);\n"
      + "\t}\n"
      + "\n"
      + "\tpublic static void Log(object? value)\n"
      + "\t{\n"
      + "\t\tLog(value?.ToString() ?? \"null\");\n"
      + "\t}\n"
      + "}\n";
  }
}
