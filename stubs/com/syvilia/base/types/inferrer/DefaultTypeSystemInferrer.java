// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.inferrer;

import com.google.inject.Inject;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedDeclaration;
import org.eclipse.emf.ecore.EObject;

/**
 * Infers the type of an expression: a reference or feature call has the type of the declaration
 * it refers to; an initial value without a target has the type its property declares; an argument
 * value bound to a parameter has the parameter's type.
 */
public class DefaultTypeSystemInferrer implements ITypeSystemInferrer {
  @Inject
  protected ExpressionExtensions expressionExtensions;

  @Override
  public InferenceResult infer(Expression expression) {
    return new InferenceResult(typeOf(expression));
  }

  protected Type typeOf(Expression expression) {
    EObject target = expressionExtensions.featureOrReference(expression);
    if (target instanceof Enumerator) {
      return (Type) target.eContainer();
    } else if (target instanceof TypedDeclaration td) {
      return td.getType();
    } else if (target instanceof Type t) {
      return t;
    }
    EObject container = expression.eContainer();
    if (container instanceof Property p && p.getInitialValue() == expression) {
      return p.getType();
    } else if (container instanceof Argument a && a.getParameter() != null) {
      return a.getParameter().getType();
    }
    return null;
  }
}
