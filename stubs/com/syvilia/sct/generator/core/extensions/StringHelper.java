// Stand-in for the statechart framework's class StringHelper (not the framework's code).
package com.syvilia.sct.generator.core.extensions;

public class StringHelper {

  /** Joins the non-empty parts with "."; null when both parts are null or empty. */
  public String dot(String prefix, String suffix) {
    boolean hasPrefix = prefix != null && !prefix.isEmpty();
    boolean hasSuffix = suffix != null && !suffix.isEmpty();
    if (hasPrefix && hasSuffix) {
      return prefix + "." + suffix;
    }
    return hasPrefix ? prefix : hasSuffix ? suffix : null;
  }
}
