// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec;


/** Base of the trace steps (the EClass name selects the trace event type). */
public interface Trace extends Step {

}
