// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.common.collect.Iterables;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;

/** Property binders: Parts of the flow typed with the shared binder library type, which stores a function. */
@Singleton
public class PropertyBinder {
  private static ComplexType binderType;

  public boolean appliesBinder(ExecutionFlow flow) {
    return Iterables.any(Iterables.filter(flow.getFeatures(), Part.class), p -> p.getType() == binderType());
  }

  public ComplexType binderType() {
    synchronized (PropertyBinder.class) {
      if (binderType == null) {
        TypeBuilder b = new TypeBuilder();
        binderType = b._complexType("PropertyBinder");
        binderType.getFeatures().add(b._variable("lambda", b._function()));
      }
      return binderType;
    }
  }
}
