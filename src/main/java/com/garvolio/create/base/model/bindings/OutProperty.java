package com.garvolio.create.base.model.bindings;

import com.google.common.collect.Iterables;
import com.syvilia.base.types.Property;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Out properties are properties whose changes can be observed from outside the state machine. Such a
 * property carries its observable as a Property meta feature named "observable".
 */
public class OutProperty {
  public static final String OBSERVABLE = "observable";

  public boolean isOutProperty(final Property p) {
    return this.outPropertyObservable(p) != null;
  }

  /**
   * The observable of the out property, or null if the property is no out property.
   */
  public Property outPropertyObservable(final Property p) {
    // Only Property meta features count, and the first one named "observable" wins. A null
    // property throws here.
    return IterableExtensions.<Property>findFirst(Iterables.<Property>filter(p.getMetaFeatures(), Property.class), (Property it) -> OBSERVABLE.equals(it.getName()));
  }
}
