// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.annotations;

/** Visibility of a declaration; the lower-case literal name is both the marker annotation's name and the keyword. */
public enum Visibility {
  PUBLIC, PROTECTED, INTERNAL, PRIVATE;

  public String getName() {
    return name().toLowerCase();
  }
}
