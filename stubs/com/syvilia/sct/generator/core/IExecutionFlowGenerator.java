// Stand-in for the statechart framework's class IExecutionFlowGenerator (not the framework's code).
package com.syvilia.sct.generator.core;

import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/** The host's entry point into a code generator: generates the files of one flow. */
public interface IExecutionFlowGenerator {
  void generate(ExecutionFlow flow, GeneratorEntry entry, ISCTFileSystemAccess fsa);
}
