// Stand-in for the statechart framework's class CodeModelGeneratorExtension (not the framework's code).
package com.syvilia.sct.generator.core.extensions;

import com.google.inject.Inject;
import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/** Builds the implementation class of a flow through the generator's bound code model. */
public class CodeModelGeneratorExtension {
  @Inject
  protected ICodeModel codeModel;

  public ComplexType defineClass(ExecutionFlow flow, GeneratorEntry entry) {
    return codeModel.defineImplementationClass(flow);
  }
}
