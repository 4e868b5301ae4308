// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import java.util.Collections;

/** Buffered (shadow) events: a local event remembers the event it was derived from as an origin trace. */
@Singleton
public class EventBuffer {
  @Inject protected OriginTracing originTracing;

  /** The first traced event that is not ev itself, or null. */
  public Event originEvent(EventDefinition ev) {
    for (Object o : originTracing.getOriginTraces(ev)) {
      if (o instanceof Event && o != ev) {
        return (Event) o;
      }
    }
    return null;
  }

  /** The features of the type in declaration order. */
  public Iterable<? extends Declaration> features(Type type) {
    return type instanceof ComplexType ? ((ComplexType) type).getFeatures() : Collections.emptyList();
  }
}
