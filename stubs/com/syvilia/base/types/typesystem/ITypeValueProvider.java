// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.typesystem;

import com.google.inject.ImplementedBy;

/** Provider of default values of types; the generator only needs it injectable. */
@ImplementedBy(ITypeValueProvider.Default.class)
public interface ITypeValueProvider {
  class Default implements ITypeValueProvider {
  }
}
