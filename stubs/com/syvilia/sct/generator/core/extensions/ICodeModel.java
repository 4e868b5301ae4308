// Stand-in for the statechart framework's class ICodeModel (not the framework's code).
package com.syvilia.sct.generator.core.extensions;

import com.syvilia.base.types.ComplexType;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/** The generator's code model: builds the complete implementation class of a flow. */
public interface ICodeModel {
  ComplexType defineImplementationClass(ExecutionFlow flow);
}
