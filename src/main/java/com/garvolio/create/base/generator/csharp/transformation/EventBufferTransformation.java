package com.garvolio.create.base.generator.csharp.transformation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import java.util.Arrays;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The event buffer (incoming, internal and current in events) belongs to the state machine's
 * inside: the methods that swap and clear it are private members of the C# class.
 */
@Singleton
public class EventBufferTransformation {
  @Inject
  @Extension
  protected EventProcessing _eventProcessing;

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  public void transformEventBuffer(final ExecutionFlow flow) {
    // The order does not matter, because each method is only made private.
    for (Method m : Arrays.asList(this._eventProcessing.swapIncomingEvents(flow), this._eventProcessing.clearInEvents(flow),
        this._eventProcessing.swapInternalEvents(flow), this._eventProcessing.clearInternalEvents(flow),
        this._eventProcessing.clearCurrentInEvents(flow))) {
      // A flow may lack some of these methods, for example when it has no internal events; those
      // are skipped.
      if (m != null) {
        this._typeBuilder._private(m);
      }
    }
  }
}
