// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgraph;


public interface RegularState extends Vertex {

}
