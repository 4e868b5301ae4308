package com.garvolio.create.base.generator.csharp.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import java.util.IdentityHashMap;
import java.util.Map;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The raiser operation of an event: void Raise&lt;Event&gt;([type value]). There is one raiser per
 * event, so every helper finds the same operation.
 */
@Singleton
public class EventRaiser {
  /**
   * Name of the parameter of valued events.
   */
  public static final String VALUE = "value";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected OriginTracing _originTracing;

  /**
   * Keyed by identity, so two events with the same name in different scopes each get their own
   * raiser.
   */
  private final Map<TypedDeclaration, Operation> raisers = new IdentityHashMap<>();

  /**
   * Creates the raiser on the first call for an event and returns it on every later call.
   */
  public synchronized Operation defineEventRaiser(final TypedDeclaration event) {
    Operation raiser = this.raisers.get(event);
    if (raiser == null) {
      // For example, event "done" gives "RaiseDone", and "my-event" gives "RaiseMy_event".
      raiser = this._typeBuilder._op("Raise" + StringExtensions.toFirstUpper(identifier(event.getName())), this._typeBuilder._void());
      if (hasValue(event, this._typeBuilder)) {
        // The type specifier is copied because it is contained by the event. Adding the original
        // to the parameter would move it out of the event.
        this._typeBuilder._param(raiser, VALUE, EcoreUtil.copy(event.getTypeSpecifier()));
      }
      this._originTracing.traceOrigin(raiser, event);
      this.raisers.put(event, raiser);
    }
    return raiser;
  }

  /**
   * Same as defineEventRaiser; it also creates the raiser on first use.
   */
  public Operation eventRaiser(final TypedDeclaration event) {
    return this.defineEventRaiser(event);
  }

  /**
   * A valid C# identifier made of the name: every other character becomes "_".
   */
  public static String identifier(final String name) {
    // For example, "a.b" becomes "a_b" and "2go" becomes "_2go". A null name gives "".
    String id = name == null ? "" : name.replaceAll("[^A-Za-z0-9_]", "_");
    return !id.isEmpty() && Character.isDigit(id.charAt(0)) ? "_" + id : id;
  }

  /**
   * An event carries a value when it has a type other than void.
   */
  public static boolean hasValue(final TypedDeclaration event, final TypeBuilder typeBuilder) {
    return event.getTypeSpecifier() != null && event.getType() != null && event.getType() != typeBuilder._void();
  }
}
