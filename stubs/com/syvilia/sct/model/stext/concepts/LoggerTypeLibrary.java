// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.stext.concepts;

import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.TypeBuilder;

/** The shared library type of logger properties (debug execution). */
@Singleton
public class LoggerTypeLibrary {
  private static ComplexType loggerType;

  public ComplexType getLoggerType() {
    synchronized (LoggerTypeLibrary.class) {
      if (loggerType == null) {
        loggerType = new TypeBuilder()._complexType("Logger");
      }
      return loggerType;
    }
  }
}
