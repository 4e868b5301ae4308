// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import com.syvilia.base.types.Expression;
import emfstub.Contained;
import emfstub.Model;
import emfstub.ModelObject;
import org.eclipse.emf.ecore.EObject;

/** owner.feature, a call when flagged as operation call. */
public interface FeatureCall extends ArgumentExpression {
  @Contained default Expression getOwner() { return Model.get(this, "owner"); }
  default void setOwner(Expression v) { Model.set(this, "owner", v); }
  default EObject getFeature() { return Model.get(this, "feature"); }
  default void setFeature(EObject v) { Model.set(this, "feature", v); }
  class Impl extends ModelObject implements FeatureCall {}
}
