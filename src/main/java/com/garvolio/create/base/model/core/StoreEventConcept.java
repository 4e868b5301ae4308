package com.garvolio.create.base.model.core;

import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;

/**
 * Storing an event is written as the meta call event.@store: its feature is the Operation meta
 * feature named "store" of that event.
 */
public class StoreEventConcept {
  public static final String STORE = "store";

  public boolean appliesTo(final Operation op) {
    // The name alone is not enough: the operation must also be a meta feature of its containing
    // event, not one of its ordinary members. Null gives false.
    return op != null && STORE.equals(op.getName()) && op.eContainer() instanceof Event
      && ((Event) op.eContainer()).getMetaFeatures().contains(op);
  }
}
