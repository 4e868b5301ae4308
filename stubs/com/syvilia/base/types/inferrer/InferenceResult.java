// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.inferrer;

import com.syvilia.base.types.Type;

/** The type inferred for an expression (null if none could be inferred). */
public class InferenceResult {
  private final Type type;

  public InferenceResult(Type type) {
    this.type = type;
  }

  public Type getType() {
    return type;
  }
}
