// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.adapter;

import com.google.common.collect.Iterables;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * Records which model element a generated element was derived from. The traces live in an
 * OriginTraceAdapter of the object; removing that adapter untraces the object.
 */
public class OriginTracing {
  /** The latest recorded origin, or null if untraced. */
  public Object origin(EObject obj) {
    OriginTraceAdapter a = adapter(obj);
    return a == null || a.getOrigins().isEmpty() ? null : Iterables.getLast(a.getOrigins());
  }

  /** The end of the origin chain: obj itself if it has no origin. */
  public Object originSource(EObject obj) {
    Object current = obj;
    Object next = obj == null ? null : origin(obj);
    while (next != null) {
      current = next;
      next = next instanceof EObject e ? origin(e) : null;
    }
    return current;
  }

  /** Adds origin as the latest origin of target. */
  public void traceOrigin(EObject target, Object origin) {
    OriginTraceAdapter a = adapter(target);
    if (a == null) {
      a = new OriginTraceAdapter();
      target.eAdapters().add(a);
    }
    a.getOrigins().remove(origin);
    a.getOrigins().add(origin);
  }

  /** Replaces all origins of target by origin; null untraces it. */
  public void setOrigin(EObject target, Object origin) {
    OriginTraceAdapter a = adapter(target);
    if (a != null) {
      target.eAdapters().remove(a);
    }
    if (origin != null) {
      traceOrigin(target, origin);
    }
  }

  /** All origins recorded for target, oldest first. */
  public List<Object> getOriginTraces(EObject target) {
    OriginTraceAdapter a = adapter(target);
    return a == null ? new ArrayList<>() : new ArrayList<>(a.getOrigins());
  }

  protected OriginTraceAdapter adapter(EObject obj) {
    return Iterables.getFirst(Iterables.filter(obj.eAdapters(), OriginTraceAdapter.class), null);
  }
}
