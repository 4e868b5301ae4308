// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.annotations;

import com.syvilia.base.types.Declaration;

public class ClassificationAnnotations {
  public static final String SYNTHETIC = "synthetic";

  /** True for declarations marked by TypeBuilder._synthetic (made by generation, not by the user). */
  public boolean isSynthetic(Declaration decl) {
    return decl.getAnnotations().stream().anyMatch(a -> SYNTHETIC.equals(a.getName()));
  }
}
