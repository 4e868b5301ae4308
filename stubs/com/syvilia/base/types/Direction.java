// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

public enum Direction {
  LOCAL, IN, OUT
}
