/*
 * Turns statechart model elements into C# file names, namespace parts, type names, identifiers and
 * property declarations. The public csharpType and identifier methods dispatch on the runtime type
 * of their argument to the matching protected variant. getterSetter builds a full property text
 * from getter and setter, and setter relies on identifier, keywordEscapedName and the trace code
 * service. The only state is the injected services, and no method keeps anything between calls.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.concepts.InternallyDefinedTypeAnnotation;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNaming;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpTraceCode;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.concepts.ShadowMemberScope;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class CsharpStatemachineNaming {
  @Inject
  @Extension
  protected INamingService _iNamingService;
  
  @Inject
  @Extension
  protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  @Inject
  @Extension
  protected SExecExtensions _sExecExtensions;
  
  @Inject
  @Extension
  protected Literals _literals;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected CsharpNaming _csharpNaming;
  
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  @Inject
  @Extension
  protected ShadowMemberScope _shadowMemberScope;
  
  @Inject
  @Extension
  protected CsharpVisibility _csharpVisibility;
  
  @Inject
  @Extension
  protected InternallyDefinedTypeAnnotation _internallyDefinedTypeAnnotation;
  
  @Inject
  @Extension
  protected CsharpTraceCode _csharpTraceCode;
  
  /**
   * Appends the C# source extension, so "Machine" becomes "Machine.cs".
   */
  public String cs(final String it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(it);
    _builder.append(".cs");
    return _builder.toString();
  }
  
  /**
   * Both "." and "/" are treated as "::" before splitting, so "a.b/c" becomes ["a", "b", "c"]. A
   * null chart or a null or empty namespace gives an empty list.
   */
  public List<String> statechartNamespace(final Statechart sct) {
    if ((sct == null)) {
      return CollectionLiterals.<String>emptyList();
    }
    final String ns = sct.getNamespace();
    if (((ns == null) || Objects.equals(ns, ""))) {
      return CollectionLiterals.<String>emptyList();
    }
    // Drops the empty pieces left by doubled, leading or trailing separators, so "a..b" yields
    // ["a", "b"] and not ["a", "", "b"].
    final Functions.Function1<String, Boolean> _function = (String it) -> {
      boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(it);
      return Boolean.valueOf((!_isNullOrEmpty));
    };
    Iterable<String> _filter = IterableExtensions.<String>filter(((Iterable<String>)Conversions.doWrapArray(ns.replace(".", "::").replace("/", "::").split("::"))), _function);
    return CollectionLiterals.<String>newArrayList(((String[])Conversions.unwrapArray(_filter, String.class)));
  }
  
  /**
   * The flow name is made a valid identifier first and only then gets its first letter
   * upper-cased.
   */
  protected String _csharpType(final ExecutionFlow it) {
    String _asIdentifier = this._iNamingService.asIdentifier(it.getName());
    return StringExtensions.toFirstUpper(_asIdentifier);
  }
  
  /**
   * Prefers the target-language name mapped by the type system and falls back to the model name.
   * The result is null when both are null or empty.
   */
  protected String _csharpType(final Type it) {
    String _xblockexpression = null;
    {
      boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(this._iCodegenTypeSystemAccess.getTargetLanguageName(it));
      boolean _not = (!_isNullOrEmpty);
      if (_not) {
        return this._iCodegenTypeSystemAccess.getTargetLanguageName(it);
      }
      boolean _isNullOrEmpty_1 = StringExtensions.isNullOrEmpty(it.getName());
      boolean _not_1 = (!_isNullOrEmpty_1);
      if (_not_1) {
        return it.getName();
      }
      _xblockexpression = null;
    }
    return _xblockexpression;
  }
  
  /**
   * Valued events get "_" plus the target-language name of their type, so a value type whose
   * target name is "int" gives "_int". Events without a value give null.
   */
  public String eventType(final Event it) {
    String _xifexpression = null;
    boolean _hasValue = this._sExecExtensions.hasValue(it);
    if (_hasValue) {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("_");
      String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
      _builder.append(_targetLanguageName);
      _xifexpression = _builder.toString();
    }
    return _xifexpression;
  }
  
  /**
   * Emits one line of the form "public T? Name { get {...} set {...}}". A non-const, user-declared
   * property always gets the "?" marker. Every other property gets it only when its type is
   * nullable, so a const, user-declared property falls through to the nullability check.
   */
  public CharSequence getterSetter(final Property it, final boolean get, final boolean set, final String subscriptions) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("public ");
    String _asLiteral = this._literals.asLiteral(it.getTypeSpecifier());
    _builder.append(_asLiteral);
    {
      if (((!it.isConst()) && this._csharpTypeBuilder.isUserDeclared(it))) {
        _builder.append("?");
      } else {
        boolean _isNullable = this._csharpTypeBuilder.isNullable(it.getType());
        if (_isNullable) {
          _builder.append("?");
        }
      }
    }
    _builder.append(" ");
    String _keywordEscapedName = this.keywordEscapedName(it);
    // The anchored pattern removes at most one leading character that is not a letter, digit or
    // whitespace, so "_speed" becomes "speed" and then "Speed".
    String _replaceAll = _keywordEscapedName.replaceAll("^[^a-zA-Z0-9\\s]", "");
    String _firstUpper = StringExtensions.toFirstUpper(_replaceAll);
    _builder.append(_firstUpper);
    _builder.append(" { ");
    {
      // With both flags false the braces hold only spaces, giving "{  }".
      if (get) {
        CharSequence _getter = this.getter(it);
        _builder.append(_getter);
      }
    }
    _builder.append(" ");
    {
      if (set) {
        String _setter = this.setter(it, subscriptions);
        _builder.append(_setter);
      }
    }
    _builder.append("}");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Builds the auto-property form with bare "get;" and "set;". Unlike getterSetter, the type comes
   * from the target-language name rather than a literal, and const-ness is not checked before
   * adding "?".
   */
  public CharSequence getterSetterSignature(final TypedDeclaration it, final boolean get, final boolean set) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("public ");
    String _targetLanguageName = this._iCodegenTypeSystemAccess.getTargetLanguageName(it.getTypeSpecifier());
    _builder.append(_targetLanguageName);
    {
      boolean _isUserDeclared = this._csharpTypeBuilder.isUserDeclared(it);
      if (_isUserDeclared) {
        _builder.append("?");
      } else {
        boolean _isNullable = this._csharpTypeBuilder.isNullable(it.getType());
        if (_isNullable) {
          _builder.append("?");
        }
      }
    }
    _builder.append(" ");
    String _keywordEscapedName = this.keywordEscapedName(it);
    String _replaceAll = _keywordEscapedName.replaceAll("^[^a-zA-Z0-9\\s]", "");
    String _firstUpper = StringExtensions.toFirstUpper(_replaceAll);
    _builder.append(_firstUpper);
    _builder.append(" { ");
    {
      if (get) {
        _builder.append("get;");
      }
    }
    _builder.append(" ");
    {
      if (set) {
        _builder.append("set;");
      }
    }
    _builder.append(" }");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Reads the backing field named by the escaped name with a lower-case first letter, so "Speed"
   * reads "speed".
   */
  protected CharSequence getter(final Property it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("get { return ");
    String _keywordEscapedName = this.keywordEscapedName(it);
    String _firstLower = StringExtensions.toFirstLower(_keywordEscapedName);
    _builder.append(_firstLower);
    _builder.append("; }");
    return _builder;
  }
  
  /**
   * Assigns value to the backing field, then inserts the caller's subscriptions text verbatim.
   * Trace code follows only for properties that are neither internally defined types nor internal.
   */
  protected String setter(final Property it, final String subscriptions) {
    String _xblockexpression = null;
    {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("this.");
      String _identifier = this.identifier(it);
      _builder.append(_identifier);
      // The trace code is produced for the target expression "this." plus the identifier. A ";" is
      // added only when it is non-blank, so a blank result contributes just a space.
      String traceCode = this._csharpTraceCode.traceCode(it, _builder).toString();
      boolean _isBlank = traceCode.isBlank();
      boolean _not = (!_isBlank);
      if (_not) {
        traceCode = (traceCode + ";");
      }
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("set { ");
      String _keywordEscapedName = this.keywordEscapedName(it);
      String _firstLower = StringExtensions.toFirstLower(_keywordEscapedName);
      _builder_1.append(_firstLower);
      _builder_1.append(" = value; ");
      _builder_1.append(subscriptions);
      {
        boolean _isInternallyDefinedType = this._internallyDefinedTypeAnnotation.isInternallyDefinedType(it);
        boolean _not_1 = (!_isInternallyDefinedType);
        if (_not_1) {
          boolean _isInternal = this._csharpVisibility.isInternal(it);
          boolean _not_2 = (!_isInternal);
          if (_not_2) {
            _builder_1.append(" ");
            _builder_1.append(traceCode);
          }
        }
      }
      _builder_1.append("}");
      _xblockexpression = _builder_1.toString();
    }
    return _xblockexpression;
  }
  
  /**
   * Keeps the plain name unless the declaration or its origin is a variable definition and the
   * name is a C# or statechart keyword. In that case it appends the naming separator and "ID", so
   * a keyword variable "default" with separator '_' becomes "default_ID".
   */
  public String keywordEscapedName(final TypedDeclaration it) {
    String _xifexpression = null;
    if ((((!(this._originTracing.origin(it) instanceof VariableDefinition)) && (!(it instanceof VariableDefinition))) || ((!this._csharpNaming.isCsharpKeyword(it.getName())) && (!this._csharpNaming.isStatechartKeyword(it.getName()))))) {
      _xifexpression = it.getName();
    } else {
      String _name = it.getName();
      char _separator = this._iNamingService.getSeparator();
      String _plus = (_name + Character.valueOf(_separator));
      _xifexpression = (_plus + "ID");
    }
    return _xifexpression;
  }
  
  /**
   * Prefixes the capitalized event name, so "tick" gives "SubscribeToTick".
   */
  public String asSubscribe(final Event it) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("SubscribeTo");
    String _firstUpper = StringExtensions.toFirstUpper(it.getName());
    _builder.append(_firstUpper);
    return _builder.toString();
  }
  
  /**
   * Properties held directly by the flow's state machine class get an upper-cased first letter.
   * Properties elsewhere, or with no flow, keep the casing from asIdentifier.
   */
  protected String _identifier(final Property it) {
    String _xifexpression = null;
    if (((this._sExecExtensions.flow(it) != null) && Objects.equals(it.eContainer(), this._statemachineClass.stateMachineClass(this._sExecExtensions.flow(it))))) {
      String _asIdentifier = this._iNamingService.asIdentifier(it.getName());
      _xifexpression = StringExtensions.toFirstUpper(_asIdentifier);
    } else {
      return this._iNamingService.asIdentifier(it.getName());
    }
    return _xifexpression;
  }
  
  protected String _identifier(final Event it) {
    return this._iNamingService.asIdentifier(it.getName());
  }
  
  /**
   * Methods inside a flow or statechart use their capitalized short name, and any other method
   * keeps its raw name.
   */
  protected String _identifier(final Method it) {
    String _xifexpression = null;
    EObject _flowOrStatechart = this._sExecExtensions.flowOrStatechart(it);
    boolean _tripleNotEquals = (_flowOrStatechart != null);
    if (_tripleNotEquals) {
      String _shortName = this._iNamingService.getShortName(it);
      _xifexpression = StringExtensions.toFirstUpper(_shortName);
    } else {
      _xifexpression = it.getName();
    }
    return _xifexpression;
  }
  
  protected String _identifier(final Operation it) {
    return StringExtensions.toFirstUpper(it.getName());
  }
  
  protected String _identifier(final Enumerator it) {
    return it.getName();
  }
  
  /**
   * Prefixes the namespace path from the literals service, so a type "Color" is qualified by
   * whatever path that service returns.
   */
  protected String _identifier(final EnumerationType it) {
    String _namespacePath = this._literals.namespacePath(it);
    String _name = it.getName();
    return (_namespacePath + _name);
  }
  
  /**
   * Fallback for declarations that match no more specific variant; it uses the capitalized short
   * name from the naming service.
   */
  protected String _identifier(final Declaration it) {
    String _shortName = this._iNamingService.getShortName(it);
    return StringExtensions.toFirstUpper(_shortName);
  }
  
  /**
   * Generate type representation of the model element.
   */
  @XbaseGenerated
  public String csharpType(final Type it) {
    // ExecutionFlow is tested before the general Type branch, so flows always get the
    // identifier-based name. A null argument throws IllegalArgumentException.
    if (it instanceof ExecutionFlow) {
      return _csharpType((ExecutionFlow)it);
    } else if (it !=null) {
      return _csharpType(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
  
  /**
   * Generate identifier of the model element.
   */
  @XbaseGenerated
  public String identifier(final Declaration it) {
    // Subtypes are tested before the Declaration fallback, so each kind reaches its own variant. A
    // null argument throws IllegalArgumentException instead of returning a name.
    if (it instanceof EnumerationType) {
      return _identifier((EnumerationType)it);
    } else if (it instanceof Method) {
      return _identifier((Method)it);
    } else if (it instanceof Enumerator) {
      return _identifier((Enumerator)it);
    } else if (it instanceof Event) {
      return _identifier((Event)it);
    } else if (it instanceof Operation) {
      return _identifier((Operation)it);
    } else if (it instanceof Property) {
      return _identifier((Property)it);
    } else if (it !=null) {
      return _identifier(it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
