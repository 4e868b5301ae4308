package com.garvolio.create.base.generator.csharp.concepts;

import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import java.util.IdentityHashMap;
import java.util.Map;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The C# event of an out event: public event &lt;Name&gt;Handler? On&lt;Name&gt;; whose delegate type
 * is named by {@link #asHandler(TypedDeclaration)}.
 */
@Singleton
public class OutEvent {
  /**
   * Suffix of delegate types; types whose name contains it are written by their bare name.
   */
  public static final String HANDLER = "Handler";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;

  @Inject
  @Extension
  protected OriginTracing _originTracing;

  /**
   * Keyed by event identity. Repeated calls return the same member, so references to it stay
   * valid.
   */
  private final Map<TypedDeclaration, Property> events = new IdentityHashMap<>();

  private final Map<TypedDeclaration, ComplexType> delegateTypes = new IdentityHashMap<>();

  /**
   * The event member, one per out event, typed by the nullable delegate type and traced to the
   * event.
   */
  public synchronized Property eventDefinition(final TypedDeclaration event) {
    Property it = this.events.get(event);
    if (it == null) {
      // For example, event "done" gives member "OnDone" of type "DoneHandler". The delegate type
      // is reused if it already exists.
      it = this._typeBuilder._variable("On" + this.baseName(event), this.defineDelegateType(event));
      this._csharpTypeBuilder.mark(it, CsharpTypeBuilder.EVENT);
      this._typeBuilder._public(it);
      this._originTracing.traceOrigin(it, event);
      this.events.put(event, it);
    }
    return it;
  }

  /**
   * Not cached, but the result depends only on the event name, so it always matches the delegate
   * type name.
   */
  public String asHandler(final TypedDeclaration event) {
    return this.baseName(event) + HANDLER;
  }

  /**
   * The nullable delegate type of the event, one per event. The delegate itself is declared by the
   * delegate operation of the same name.
   */
  public synchronized ComplexType defineDelegateType(final TypedDeclaration event) {
    ComplexType it = this.delegateTypes.get(event);
    if (it == null) {
      it = this._typeBuilder._complexType(this.asHandler(event));
      // Nullable because the event member is null while nothing is subscribed.
      this._csharpTypeBuilder._nullable(it);
      this.delegateTypes.put(event, it);
    }
    return it;
  }

  protected String baseName(final TypedDeclaration event) {
    return StringExtensions.toFirstUpper(EventRaiser.identifier(event.getName()));
  }
}
