// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.inferrer;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Expression;

@ImplementedBy(DefaultTypeSystemInferrer.class)
public interface ITypeSystemInferrer {
  /** Never null; its type is null when nothing could be inferred. */
  InferenceResult infer(Expression expression);
}
