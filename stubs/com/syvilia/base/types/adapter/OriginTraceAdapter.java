// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.adapter;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

/** Holds the origins recorded for the object it is attached to, oldest first. */
public class OriginTraceAdapter extends AdapterImpl {
  private final List<Object> origins = new ArrayList<>();

  public List<Object> getOrigins() {
    return origins;
  }

  @Override
  public boolean isAdapterForType(Object type) {
    return type == OriginTraceAdapter.class;
  }
}
