// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;

public interface SGraphFactory {
  SGraphFactory eINSTANCE = new SGraphFactory() {};

  default Region createRegion() { return new Region.Impl(); }
  default State createState() { return new State.Impl(); }
  default Statechart createStatechart() { return new Statechart.Impl(); }
  default Transition createTransition() { return new Transition.Impl(); }
}
