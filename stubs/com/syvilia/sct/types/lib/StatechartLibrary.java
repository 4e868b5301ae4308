// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.types.lib;

import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.TypeBuilder;

/** The language-neutral state machine library types, shared by every injector. */
@Singleton
public class StatechartLibrary {
  private static ComplexType statemachine;
  private static ComplexType cycleBased;
  private static ComplexType eventDriven;

  public StatechartLibrary() {
    synchronized (StatechartLibrary.class) {
      if (statemachine == null) {
        TypeBuilder b = new TypeBuilder();
        statemachine = b._complexType("Statemachine");
        cycleBased = b._complexType("CycleBasedStatemachine");
        cycleBased.getSuperTypes().add(b._typeSpecifier(statemachine));
        eventDriven = b._complexType("EventDrivenStatemachine");
        eventDriven.getSuperTypes().add(b._typeSpecifier(statemachine));
      }
    }
  }

  public ComplexType getStatemachine() {
    return statemachine;
  }

  public ComplexType getCycleBased() {
    return cycleBased;
  }

  public ComplexType getEventDriven() {
    return eventDriven;
  }
}
