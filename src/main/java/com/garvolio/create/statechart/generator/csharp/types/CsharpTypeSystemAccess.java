/*
 * Maps model types to the C# type names used in generated statechart code. Both
 * getTargetLanguageName overloads lead into csharpName, which dispatches on the runtime class of
 * the type. Complex types resolve to their bare name, null resolves to "void", and any other type
 * runs through an ordered chain of checks in _csharpName(Type). The first check that matches
 * decides the result, so reordering the checks changes the output.
 */
package com.garvolio.create.statechart.generator.csharp.types;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.concepts.OutEvent;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineNaming;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineOperationCallbacks;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;

import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class CsharpTypeSystemAccess implements ICodegenTypeSystemAccess {
  /**
   * Injected by Guice; the name mapping queries _iTypeSystem, _statechartUtil and _literals.
   */
  @Inject
  @Extension
  protected ITypeSystem _iTypeSystem;
  
  @Inject
  @Extension
  protected StatechartUtil _statechartUtil;
  
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected Literals _literals;
  
  /**
   * C# names returned for real, boolean and integer model types.
   */
  private static String DOUBLE = "double";
  
  private static String BOOL = "bool";
  
  private static String LONG = "long";
  
  @Override
  public String getTargetLanguageName(final Type type) {
    return this.csharpName(type);
  }
  
  @Override
  public String getTargetLanguageName(final TypeSpecifier typeSpecifier) {
    // A null specifier leaves _type null, which csharpName turns into "void".
    Type _type = null;
    if (typeSpecifier!=null) {
      _type=typeSpecifier.getType();
    }
    return this.getTargetLanguageName(_type);
  }
  
  /**
   * Tries each case in turn and uses _matched to skip the rest; most cases return directly, while
   * the void and primitive cases set _switchResult, which is returned at the end.
   */
  protected String _csharpName(final Type type) {
    String _switchResult = null;
    boolean _matched = false;
    if (type==null) {
      _matched=true;
      _switchResult = "void";
    }
    if (!_matched) {
      // Asks the type system whether the type is the same as its own "void" type, rather than
      // comparing names.
      Type _type = this._iTypeSystem.getType("void");
      boolean _isSame = this._iTypeSystem.isSame(type, _type);
      if (_isSame) {
        _matched=true;
        _switchResult = "void";
      }
    }
    if (!_matched) {
      boolean _isReal = this._iTypeSystem.isReal(type);
      if (_isReal) {
        _matched=true;
        _switchResult = CsharpTypeSystemAccess.DOUBLE;
      }
    }
    if (!_matched) {
      // Integer types, and any type for which isSuperType holds against the built-in integer type,
      // map to C# long; in the else branch _isInteger is already false, so _or there equals
      // _isSuperType.
      boolean _or = false;
      boolean _isInteger = this._iTypeSystem.isInteger(type);
      if (_isInteger) {
        _or = true;
      } else {
        Type _type_1 = this._iTypeSystem.getType("integer");
        boolean _isSuperType = this._iTypeSystem.isSuperType(type, _type_1);
        _or = (_isInteger || _isSuperType);
      }
      if (_or) {
        _matched=true;
        _switchResult = CsharpTypeSystemAccess.LONG;
      }
    }
    if (!_matched) {
      boolean _isBoolean = this._iTypeSystem.isBoolean(type);
      if (_isBoolean) {
        _matched=true;
        _switchResult = CsharpTypeSystemAccess.BOOL;
      }
    }
    if (!_matched) {
      boolean _isString = this._iTypeSystem.isString(type);
      if (_isString) {
        _matched=true;
        _switchResult = "string";
      }
    }
    // Enumerations that come from a statechart get that statechart's name as a suffix, so an enum
    // Color from a statechart Light becomes Color_Light; this check must stay before the
    // namespace-path rule below, which matches every enumeration.
    if (!_matched) {
      if (type instanceof EnumerationType) {
        boolean _isOriginStatechart = this._statechartUtil.isOriginStatechart(type);
        if (_isOriginStatechart) {
          _matched=true;
          return ((((EnumerationType)type).getName() + "_") + this._statechartUtil.getOriginStatechart(type).getName());
        }
      }
    }
    if (!_matched) {
      if (type instanceof ComplexType) {
        boolean _isOriginStatechart = this._statechartUtil.isOriginStatechart(type);
        if (_isOriginStatechart) {
          _matched=true;
          return ((((ComplexType)type).getName() + "_") + this._statechartUtil.getOriginStatechart(type).getName());
        }
      }
    }
    // Any other enumeration is prefixed with the namespace path built by _literals.
    if (!_matched) {
      if (type instanceof EnumerationType) {
        _matched=true;
        return (this._literals.namespacePath(type) + ((EnumerationType)type).getName());
      }
    }
    if (!_matched) {
      if (type instanceof Enumerator) {
        _matched=true;
        return type.getName();
      }
    }
    // A name containing the out-event handler marker or the C# event-args marker is emitted
    // unchanged, as is the exact operation callback interface name.
    if (!_matched) {
      boolean _contains = type.getName().contains(OutEvent.HANDLER);
      if (_contains) {
        _matched=true;
        return type.getName();
      }
    }
    if (!_matched) {
      boolean _contains_1 = type.getName().contains(CsharpTypeBuilder.CSHARP_EVENT_ARGS);
      if (_contains_1) {
        _matched=true;
        return type.getName();
      }
    }
    if (!_matched) {
      boolean _equals = CsharpStatemachineOperationCallbacks.OPERATION_CALLBACK_INTERFACE.equals(type.getName());
      if (_equals) {
        _matched=true;
        return type.getName();
      }
    }
    if (!_matched) {
      if (type instanceof ComplexType) {
        _matched=true;
        return (this._literals.namespacePath(type) + ((ComplexType)type).getName());
      }
    }
    // An unmatched type yields "//" followed by the type's toString, which starts a line comment
    // in C# source.
    if (!_matched) {
      return ("//" + type);
    }
    return _switchResult;
  }
  
  /**
   * Complex types reach this overload from csharpName and map to their bare name with no namespace
   * prefix.
   */
  protected String _csharpName(final ComplexType type) {
    return type.getName();
  }
  
  protected String _csharpName(final Void type) {
    return "void";
  }
  
  /**
   * Tests ComplexType before the general case, so complex types resolve through the ComplexType
   * overload; a null type is routed to the Void overload and yields "void".
   */
  @XbaseGenerated
  protected String csharpName(final Type type) {
    if (type instanceof ComplexType) {
      return _csharpName((ComplexType)type);
    } else if (type != null) {
      return _csharpName(type);
    } else {
      return _csharpName((Void)null);
    }
  }
}
