package com.garvolio.create.base.generator.core.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The interface of timed state machines, through which a timer service raises time events.
 */
@Singleton
public class TimedInterface {
  public static final String TIMED_INTERFACE = "ITimed";

  public static final String RAISE_TIME_EVENT = "RaiseTimeEvent";

  public static final String EVENT_ID = "eventID";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  private ComplexType timedType;

  /**
   * Builds the interface with its single operation RaiseTimeEvent(eventID). It is built once; later
   * calls keep the existing instance.
   */
  public void createTimedInterface() {
    // Later calls return early, so features added to the existing interface afterwards are kept.
    if (this.timedType == null) {
      final ComplexType timed = this._typeBuilder._complexType(TIMED_INTERFACE);
      this._typeBuilder._public(timed);
      final Operation raise = this._typeBuilder._op(this.raiseTimeEvent(), this._typeBuilder._void());
      this._typeBuilder._param(raise, EVENT_ID, this._typeBuilder._typeSpecifier(this._typeBuilder._integer()));
      this._typeBuilder._public(raise);
      // The operation is made public before it is added as the interface's single feature.
      timed.getFeatures().add(raise);
      this.timedType = timed;
    }
  }

  /**
   * The timed interface, or null before createTimedInterface() has run.
   */
  public Type timedType() {
    return this.timedType;
  }

  /**
   * The same name is used for the model operation and for the ITimed.cs text, so the two always
   * match.
   */
  public String raiseTimeEvent() {
    return RAISE_TIME_EVENT;
  }
}
