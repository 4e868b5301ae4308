// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import org.eclipse.emf.ecore.EObject;

/** A literal value (held by a PrimitiveValueExpression; not itself an expression). */
public interface Literal extends EObject {
}
