package com.garvolio.create.base.model.bindings;

import com.google.common.collect.Iterables;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import java.util.List;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Change notifications of a property are its Operation meta features. Their implementations run
 * whenever the property is set.
 */
public class PropertyChangedNotification {
  /**
   * The notifications in the order they are declared.
   */
  public List<Operation> changedNotifications(final Property p) {
    // Meta features of other kinds, such as the "observable" Property, are skipped. A property
    // without Operation meta features gives an empty list.
    return IterableExtensions.<Operation>toList(Iterables.<Operation>filter(p.getMetaFeatures(), Operation.class));
  }
}
