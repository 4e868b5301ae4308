package com.garvolio.create.base.model.bindings;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Types of the reactive model. A property typed as a simple observer holds a function that is called
 * whenever the observed property changes.
 */
@Singleton
public class ReactiveModel {
  public static final String SIMPLE_OBSERVER = "SimpleObserver";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  private ComplexType simpleObserverType;

  /**
   * The simple observer type; every call returns the same instance.
   */
  public synchronized ComplexType simpleObserverType() {
    // Created once under the lock, because isSimpleObserverType compares by identity and a second
    // instance would not be recognised.
    if (this.simpleObserverType == null) {
      this.simpleObserverType = this._typeBuilder._complexType(SIMPLE_OBSERVER);
    }
    return this.simpleObserverType;
  }

  public boolean isSimpleObserverType(final Type t) {
    // Identity, not name: another complex type named "SimpleObserver" is not a simple observer
    // type.
    return t != null && t == this.simpleObserverType();
  }
}
