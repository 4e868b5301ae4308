package com.garvolio.create.base.generator.csharp.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * C# specific markers of code model elements. Each marker is a named annotation of the declaration,
 * so copies of a marked element keep it. The code patterns read the markers to write the C# modifiers.
 */
@Singleton
public class CsharpTypeBuilder {
  /**
   * Name of the C# base class of event arguments; also the suffix of generated event-args classes.
   */
  public static final String CSHARP_EVENT_ARGS = "EventArgs";

  public static final String REQUIRED = "csharp_required";

  public static final String NULLABLE = "csharp_nullable";

  public static final String READONLY = "csharp_readonly";

  public static final String EVENT = "csharp_event";

  public static final String DELEGATE = "csharp_delegate";

  public static final String EVENT_ARGS = "csharp_event_args";

  public static final String GENERIC_TYPE = "csharp_generic_type";

  public static final String ABSTRACT = "csharp_abstract";

  public static final String USER_DECLARED = "csharp_user_declared";

  public static final String HANDLER = "csharp_handler";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  private ComplexType objectType;

  private ComplexType actionType;

  /**
   * Marks the element with the named annotation, once.
   */
  public <T extends Declaration> T mark(final T it, final String marker) {
    if (!this.isMarked(it, marker)) {
      this._typeBuilder._annotate(it, marker);
    }
    return it;
  }

  public boolean isMarked(final EObject it, final String marker) {
    return (it instanceof Declaration)
        && ((Declaration) it).getAnnotations().stream().anyMatch(a -> marker.equals(a.getName()));
  }

  /**
   * A member the C# compiler requires to be set by object initializers or a constructor
   * marked with SetsRequiredMembers.
   */
  public <T extends Declaration> T _required(final T it) {
    return this.mark(it, REQUIRED);
  }

  public boolean isRequired(final TypedDeclaration it) {
    return this.isMarked(it, REQUIRED);
  }

  public <T extends Type> T _nullable(final T it) {
    return this.mark(it, NULLABLE);
  }

  public boolean isNullable(final Type it) {
    return this.isMarked(it, NULLABLE);
  }

  public <T extends Property> T _readonly(final T it) {
    return this.mark(it, READONLY);
  }

  public boolean isReadonly(final Property it) {
    return this.isMarked(it, READONLY);
  }

  public Part _event(final Part it) {
    return this.mark(it, EVENT);
  }

  public boolean isEvent(final Declaration it) {
    return this.isMarked(it, EVENT);
  }

  public Operation _delegate(final Operation it) {
    return this.mark(it, DELEGATE);
  }

  public boolean isDelegate(final Declaration it) {
    return this.isMarked(it, DELEGATE);
  }

  /**
   * An operation whose parameters carry their C# type inside their names (e.g. "IFoo sender"),
   * so only the names are written.
   */
  public Operation _eventArgs(final Operation it) {
    return this.mark(it, EVENT_ARGS);
  }

  public boolean isEventArgs(final Declaration it) {
    return this.isMarked(it, EVENT_ARGS);
  }

  /**
   * A type parameter of a generic C# class; its own supertypes are the constraints.
   */
  public ComplexType _generic_type(final ComplexType it) {
    return this.mark(it, GENERIC_TYPE);
  }

  public boolean isGenericType(final EObject it) {
    return this.isMarked(it, GENERIC_TYPE);
  }

  public Operation _abstract(final Operation it) {
    return this.mark(it, ABSTRACT);
  }

  public boolean isAbstract(final Declaration it) {
    return this.isMarked(it, ABSTRACT);
  }

  /**
   * A member declared by the user in the statechart; its C# type is nullable unless it holds a
   * plain value (see CsharpVariableCode).
   */
  public <T extends Property> T _user_declared(final T it) {
    return this.mark(it, USER_DECLARED);
  }

  public boolean isUserDeclared(final EObject it) {
    return this.isMarked(it, USER_DECLARED);
  }

  /**
   * An operation that handles an out event of a sub machine.
   */
  public Operation _handler(final Operation it) {
    return this.mark(it, HANDLER);
  }

  public boolean isHandler(final Declaration it) {
    return this.isMarked(it, HANDLER);
  }

  /**
   * The C# object type, one instance.
   */
  public synchronized Type _object() {
    if (this.objectType == null) {
      this.objectType = this._typeBuilder._complexType("object");
    }
    return this.objectType;
  }

  /**
   * The C# Action delegate type, one instance.
   */
  public synchronized Type _action() {
    if (this.actionType == null) {
      this.actionType = this._typeBuilder._complexType("Action");
    }
    return this.actionType;
  }
}
