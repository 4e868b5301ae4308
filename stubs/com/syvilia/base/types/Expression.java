// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import org.eclipse.emf.ecore.EObject;

public interface Expression extends EObject {
}
