// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.expressions.expressions;

import emfstub.ModelObject;

/** owner.@feature, a call of an API meta feature. */
public interface MetaCall extends FeatureCall {
  class Impl extends ModelObject implements MetaCall {}
}
