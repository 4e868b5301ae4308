// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.extensions;

import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import org.eclipse.emf.ecore.EObject;

/** Builds execution-flow expressions. */
@Singleton
public class SexecBuilder {
  /** A fresh (not contained) reference to the target. */
  public ElementReferenceExpression _ref(EObject target) {
    ElementReferenceExpression ref = ExpressionsFactory.eINSTANCE.createElementReferenceExpression();
    ref.setReference(target);
    return ref;
  }
}
