// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.util;

import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.types.Expression;
import org.eclipse.emf.ecore.EObject;

public class ExpressionExtensions {
  /** The feature of a feature call, the reference of an element reference, else null. */
  public EObject featureOrReference(Expression expression) {
    if (expression instanceof FeatureCall call) {
      return call.getFeature();
    } else if (expression instanceof ElementReferenceExpression ref) {
      return ref.getReference();
    }
    return null;
  }
}
