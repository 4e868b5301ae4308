// Stand-in for the statechart framework's class TraceCodeGenerator (not the framework's code).
package com.syvilia.sct.generator.core.templates;

import com.google.inject.Inject;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Trace code of a generator: text for trace steps and for entering and leaving the machine. The
 * base emits no tracing; a generator's subclass overrides these.
 */
public class TraceCodeGenerator {
  @Inject
  protected GeneratorEntry entry;

  @Inject @Extension
  protected SExecExtensions _sExecExtensions;

  public CharSequence traceCode(Object it) {
    return "";
  }

  /** Emitted at the start of the machine's enter method. */
  public CharSequence traceEnterCode(ExecutionFlow flow) {
    return "";
  }

  /** Emitted at the end of the machine's exit method. */
  public CharSequence traceExitCode(ExecutionFlow flow) {
    return "";
  }

  protected CharSequence _notifyTrace(Expression it) {
    return "";
  }

  protected CharSequence _notifyTrace(Object it) {
    return "";
  }
}
