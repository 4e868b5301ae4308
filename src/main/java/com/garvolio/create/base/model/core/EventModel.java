/*
 * Exposes the Guice-injected store event concept through its getter, returning the field
 * unchanged.
 */
package com.garvolio.create.base.model.core;

import com.google.inject.Inject;

/**
 * Concepts of the event model.
 */
public class EventModel {
  @Inject
  protected StoreEventConcept storeEventConcept;

  public StoreEventConcept getStoreEventConcept() {
    return this.storeEventConcept;
  }
}
