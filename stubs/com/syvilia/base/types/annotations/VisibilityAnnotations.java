// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.annotations;

import com.syvilia.base.types.Declaration;

/** Reads the visibility markers set by TypeBuilder._public/_protected/_private. */
public class VisibilityAnnotations {
  /** The marked visibility; an unmarked declaration is public. */
  public Visibility getVisibility(Declaration decl) {
    for (Visibility v : Visibility.values()) {
      if (decl.getAnnotations().stream().anyMatch(a -> v.getName().equals(a.getName()))) {
        return v;
      }
    }
    return Visibility.PUBLIC;
  }

  public String visibilityName(Visibility visibility) {
    return visibility.getName();
  }
}
