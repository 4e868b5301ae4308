/*
 * Builds the code model for C# state machine tracing: a generic class named by TRACE_EVENT,
 * compilation units holding that class and the trace event type enumeration, and per-statemachine
 * variables typed from the class. genericTraceEvent assembles the class once, with three generic
 * parameters, five private properties, and a constructor operation whose text is rendered from
 * those properties. traceEventForStm builds, for each statemachine, a type that reuses the class's
 * name and supplies the machine, its state enum and its feature enum in the same order as the
 * class's parameters. Every create method memoizes its result per argument list, so repeated calls
 * on this singleton return the same model objects.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpCompilationUnit;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpStatemachineLibrary;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.generator.core.codemodel.StateEnum;
import com.syvilia.sct.generator.core.tracing.TraceEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

@Singleton
@SuppressWarnings("all")
public class CsharpTraceEvent extends TraceEvent {
  /**
   * Shared trace event name among stm's
   */
  public static String TRACE_EVENT = "TraceEvent";
  
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  @Inject
  @Extension
  protected CsharpStatemachineLibrary _csharpStatemachineLibrary;
  
  @Inject
  @Extension
  protected CsharpClass _csharpClass;
  
  @Inject
  @Extension
  protected CsharpCompilationUnit _csharpCompilationUnit;
  
  /**
   * Supplies the getter/setter text used as the definition of every property of the generic class.
   */
  @Inject
  @Extension
  protected CsharpStatemachineNaming _csharpStatemachineNaming;
  
  @Inject
  @Extension
  protected IVariableCode _iVariableCode;
  
  @Inject
  @Extension
  protected VisibilityAnnotations _visibilityAnnotations;
  
  /**
   * Supplies a statemachine's state enumeration; traceEventForStm copies it before marking it
   * nullable.
   */
  @Inject
  @Extension
  protected StateEnum _stateEnum;
  
  /**
   * Returns one shared property named "trace", created on the first call; its init step adds
   * nothing, so the property carries only what _variable gives it.
   */
  public Property traceEventHandler() {
    // An empty key list means the map can hold at most one entry, so there is one result per
    // instance.
    ArrayList<?> _cacheKey = CollectionLiterals.newArrayList();
    Property _result;
    synchronized (_createCache_traceEventHandler) {
      if (_createCache_traceEventHandler.containsKey(_cacheKey)) {
        return _createCache_traceEventHandler.get(_cacheKey);
      }
      Property __variable = _typeBuilder._variable("trace");
      _result = __variable;
      // The entry is stored before _init runs, and the lock covers only lookup and insertion, so a
      // call made during initialisation gets the same, possibly not yet initialised, object.
      _createCache_traceEventHandler.put(_cacheKey, _result);
    }
    _init_traceEventHandler(_result);
    return _result;
  }
  
  private final HashMap<ArrayList<?>, Property> _createCache_traceEventHandler = CollectionLiterals.newHashMap();
  
  private void _init_traceEventHandler(final Property c) {
  }
  
  /**
   * The double arrow applies the lambda to the fresh unit and returns that unit, named by
   * TRACE_EVENT and holding the memoized generic class.
   */
  public com.syvilia.base.types.Package traceEventUnit() {
    com.syvilia.base.types.Package __compilationUnit = this._csharpCompilationUnit._compilationUnit();
    final Procedure1<com.syvilia.base.types.Package> _function = (com.syvilia.base.types.Package cu) -> {
      cu.setName(CsharpTraceEvent.TRACE_EVENT);
      EList<Declaration> _member = cu.getMember();
      ComplexType _genericTraceEvent = this.genericTraceEvent();
      _member.add(_genericTraceEvent);
    };
    return ObjectExtensions.<com.syvilia.base.types.Package>operator_doubleArrow(__compilationUnit, _function);
  }
  
  /**
   * Same pattern for the trace event type enumeration: the unit takes the enum's name and gets the
   * enum as a member.
   */
  public com.syvilia.base.types.Package traceEventTypeUnit() {
    com.syvilia.base.types.Package __compilationUnit = this._csharpCompilationUnit._compilationUnit();
    final Procedure1<com.syvilia.base.types.Package> _function = (com.syvilia.base.types.Package cu) -> {
      cu.setName(this.traceEventType().getName());
      EList<Declaration> _member = cu.getMember();
      EnumerationType _traceEventType = this.traceEventType();
      _member.add(_traceEventType);
    };
    return ObjectExtensions.<com.syvilia.base.types.Package>operator_doubleArrow(__compilationUnit, _function);
  }
  
  /**
   * Keyed by a one-element list holding stm, so each stm that is distinct by equals gets its own
   * property, named after the generic class; the type is attached later by _init_traceEventForStm.
   */
  public Property traceEventForStm(final ComplexType stm) {
    ArrayList<?> _cacheKey = CollectionLiterals.newArrayList(stm);
    Property _result;
    synchronized (_createCache_traceEventForStm) {
      if (_createCache_traceEventForStm.containsKey(_cacheKey)) {
        return _createCache_traceEventForStm.get(_cacheKey);
      }
      Property __variable = this._typeBuilder._variable(this.genericTraceEvent().getName());
      _result = __variable;
      _createCache_traceEventForStm.put(_cacheKey, _result);
    }
    _init_traceEventForStm(_result, stm);
    return _result;
  }
  
  private final HashMap<ArrayList<?>, Property> _createCache_traceEventForStm = CollectionLiterals.newHashMap();
  
  /**
   * The built type's super type list holds, in order, the statemachine, its state enum and its
   * trace feature enum, matching the order in which genericTraceEvent lists M, S and F.
   */
  private void _init_traceEventForStm(final Property tev, final ComplexType stm) {
    ComplexType _createComplexType = this.tFactory.createComplexType();
    final Procedure1<ComplexType> _function = (ComplexType c) -> {
      c.setName(this.genericTraceEvent().getName());
      EList<TypeSpecifier> _superTypes = c.getSuperTypes();
      TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
      final Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier it) -> {
        it.setType(stm);
      };
      TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_1);
      _superTypes.add(_doubleArrow);
      EList<TypeSpecifier> _superTypes_1 = c.getSuperTypes();
      TypeSpecifier _createTypeSpecifier_1 = this.tFactory.createTypeSpecifier();
      final Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier it) -> {
        // Copying first means marking nullable changes only the copy, not the enum object returned
        // by stateEnum.
        EnumerationType _copy = this._typeBuilder.copy(this._stateEnum.stateEnum(stm));
        final Procedure1<EnumerationType> _function_3 = (EnumerationType enumType) -> {
          this._csharpTypeBuilder._nullable(enumType);
        };
        EnumerationType _doubleArrow_1 = ObjectExtensions.<EnumerationType>operator_doubleArrow(_copy, _function_3);
        it.setType(_doubleArrow_1);
      };
      TypeSpecifier _doubleArrow_1 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_1, _function_2);
      _superTypes_1.add(_doubleArrow_1);
      EList<TypeSpecifier> _superTypes_2 = c.getSuperTypes();
      TypeSpecifier _createTypeSpecifier_2 = this.tFactory.createTypeSpecifier();
      final Procedure1<TypeSpecifier> _function_3 = (TypeSpecifier it) -> {
        // Unlike the state enum, the feature enum is marked nullable as returned by
        // traceEventFeature, without a copy.
        EnumerationType _traceEventFeature = this.traceEventFeature(stm);
        final Procedure1<EnumerationType> _function_4 = (EnumerationType enumType) -> {
          this._csharpTypeBuilder._nullable(enumType);
        };
        EnumerationType _doubleArrow_2 = ObjectExtensions.<EnumerationType>operator_doubleArrow(_traceEventFeature, _function_4);
        it.setType(_doubleArrow_2);
      };
      TypeSpecifier _doubleArrow_2 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_2, _function_3);
      _superTypes_2.add(_doubleArrow_2);
    };
    ComplexType _doubleArrow = ObjectExtensions.<ComplexType>operator_doubleArrow(_createComplexType, _function);
    // Attaching the type to the cached property completes the object callers already hold.
    this._typeBuilder._type(tev, _doubleArrow);
  }
  
  /**
   * Created once per instance under an empty key, so every unit and per-machine type refers to the
   * same class object and name.
   */
  public ComplexType genericTraceEvent() {
    ArrayList<?> _cacheKey = CollectionLiterals.newArrayList();
    ComplexType _result;
    synchronized (_createCache_genericTraceEvent) {
      if (_createCache_genericTraceEvent.containsKey(_cacheKey)) {
        return _createCache_genericTraceEvent.get(_cacheKey);
      }
      ComplexType _createComplexType = this.tFactory.createComplexType();
      _result = _createComplexType;
      _createCache_genericTraceEvent.put(_cacheKey, _result);
    }
    _init_genericTraceEvent(_result);
    return _result;
  }
  
  private final HashMap<ArrayList<?>, ComplexType> _createCache_genericTraceEvent = CollectionLiterals.newHashMap();
  
  /**
   * Makes c a C# class named by TRACE_EVENT, then builds three generic types and a nullable object
   * type that type its properties.
   */
  private void _init_genericTraceEvent(final ComplexType c) {
    this._csharpClass._csharpClass(c);
    c.setName(CsharpTraceEvent.TRACE_EVENT);
    ComplexType _createComplexType = this.tFactory.createComplexType();
    // M is marked generic and gets the statemachine interface as its only super type.
    final Procedure1<ComplexType> _function = (ComplexType it) -> {
      it.setName("M");
      this._csharpTypeBuilder._generic_type(it);
      EList<TypeSpecifier> _superTypes = it.getSuperTypes();
      TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
      final Procedure1<TypeSpecifier> _function_1 = (TypeSpecifier typeSpecifier) -> {
        typeSpecifier.setType(this._csharpStatemachineLibrary.statemachineInterface());
      };
      TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_1);
      _superTypes.add(_doubleArrow);
    };
    final ComplexType machineType = ObjectExtensions.<ComplexType>operator_doubleArrow(_createComplexType, _function);
    ComplexType _createComplexType_1 = this.tFactory.createComplexType();
    // S, and F below, are marked nullable and generic and carry no super type.
    final Procedure1<ComplexType> _function_1 = (ComplexType it) -> {
      it.setName("S");
      this._csharpTypeBuilder._nullable(it);
      this._csharpTypeBuilder._generic_type(it);
    };
    final ComplexType stateType = ObjectExtensions.<ComplexType>operator_doubleArrow(_createComplexType_1, _function_1);
    ComplexType _createComplexType_2 = this.tFactory.createComplexType();
    final Procedure1<ComplexType> _function_2 = (ComplexType it) -> {
      it.setName("F");
      this._csharpTypeBuilder._nullable(it);
      this._csharpTypeBuilder._generic_type(it);
    };
    final ComplexType featureType = ObjectExtensions.<ComplexType>operator_doubleArrow(_createComplexType_2, _function_2);
    // A plain type named "object", marked nullable, types the value property.
    Type _createType = this.tFactory.createType();
    final Procedure1<Type> _function_3 = (Type it) -> {
      this._csharpTypeBuilder._nullable(it);
      it.setName("object");
    };
    final Type objectType = ObjectExtensions.<Type>operator_doubleArrow(_createType, _function_3);
    // The three types go into c's super type list in the order M, S, F; traceEventForStm relies on
    // that same order.
    EList<TypeSpecifier> _superTypes = c.getSuperTypes();
    TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function_4 = (TypeSpecifier it) -> {
      it.setType(machineType);
    };
    TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function_4);
    _superTypes.add(_doubleArrow);
    EList<TypeSpecifier> _superTypes_1 = c.getSuperTypes();
    TypeSpecifier _createTypeSpecifier_1 = this.tFactory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function_5 = (TypeSpecifier it) -> {
      it.setType(stateType);
    };
    TypeSpecifier _doubleArrow_1 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_1, _function_5);
    _superTypes_1.add(_doubleArrow_1);
    EList<TypeSpecifier> _superTypes_2 = c.getSuperTypes();
    TypeSpecifier _createTypeSpecifier_2 = this.tFactory.createTypeSpecifier();
    final Procedure1<TypeSpecifier> _function_6 = (TypeSpecifier it) -> {
      it.setType(featureType);
    };
    TypeSpecifier _doubleArrow_2 = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier_2, _function_6);
    _superTypes_2.add(_doubleArrow_2);
    // Properties join the features in the order type, machine, state, feature, value; each is
    // private, declared by variableDeclarationCode and defined by getterSetter, and the
    // constructor text depends on this order.
    Property __variable = this._typeBuilder._variable("type", this.traceEventType());
    final Procedure1<Property> _function_7 = (Property it) -> {
      this._typeBuilder._private(it);
      this._generatorAssignment.generateDeclarationWith(it, () -> {
        return this._iVariableCode.variableDeclarationCode(it);
      });
      this._generatorAssignment.generateDefinitionWith(it, () -> {
        return this._csharpStatemachineNaming.getterSetter(it, true, false, "");
      });
    };
    final Property eventType = ObjectExtensions.<Property>operator_doubleArrow(__variable, _function_7);
    EList<Declaration> _features = c.getFeatures();
    _features.add(eventType);
    Property __variable_1 = this._typeBuilder._variable("machine", machineType);
    final Procedure1<Property> _function_8 = (Property it) -> {
      this._typeBuilder._private(it);
      this._generatorAssignment.generateDeclarationWith(it, () -> {
        return this._iVariableCode.variableDeclarationCode(it);
      });
      this._generatorAssignment.generateDefinitionWith(it, () -> {
        return this._csharpStatemachineNaming.getterSetter(it, true, false, "");
      });
    };
    final Property machine = ObjectExtensions.<Property>operator_doubleArrow(__variable_1, _function_8);
    EList<Declaration> _features_1 = c.getFeatures();
    _features_1.add(machine);
    EList<Declaration> _features_2 = c.getFeatures();
    Property __variable_2 = this._typeBuilder._variable("state", stateType);
    final Procedure1<Property> _function_9 = (Property it) -> {
      this._typeBuilder._private(it);
      this._generatorAssignment.generateDeclarationWith(it, () -> {
        return this._iVariableCode.variableDeclarationCode(it);
      });
      this._generatorAssignment.generateDefinitionWith(it, () -> {
        return this._csharpStatemachineNaming.getterSetter(it, true, false, "");
      });
    };
    Property _doubleArrow_3 = ObjectExtensions.<Property>operator_doubleArrow(__variable_2, _function_9);
    _features_2.add(_doubleArrow_3);
    EList<Declaration> _features_3 = c.getFeatures();
    Property __variable_3 = this._typeBuilder._variable("feature", featureType);
    final Procedure1<Property> _function_10 = (Property it) -> {
      this._typeBuilder._private(it);
      this._generatorAssignment.generateDeclarationWith(it, () -> {
        return this._iVariableCode.variableDeclarationCode(it);
      });
      this._generatorAssignment.generateDefinitionWith(it, () -> {
        return this._csharpStatemachineNaming.getterSetter(it, true, false, "");
      });
    };
    Property _doubleArrow_4 = ObjectExtensions.<Property>operator_doubleArrow(__variable_3, _function_10);
    _features_3.add(_doubleArrow_4);
    EList<Declaration> _features_4 = c.getFeatures();
    Property __variable_4 = this._typeBuilder._variable("value", objectType);
    final Procedure1<Property> _function_11 = (Property it) -> {
      this._typeBuilder._private(it);
      this._generatorAssignment.generateDeclarationWith(it, () -> {
        return this._iVariableCode.variableDeclarationCode(it);
      });
      this._generatorAssignment.generateDefinitionWith(it, () -> {
        return this._csharpStatemachineNaming.getterSetter(it, true, false, "");
      });
    };
    Property _doubleArrow_5 = ObjectExtensions.<Property>operator_doubleArrow(__variable_4, _function_11);
    _features_4.add(_doubleArrow_5);
    // The operation takes the class's name, so the rendered text defines constructors.
    Operation __op = this._typeBuilder._op(c.getName());
    // Generates a short constructor (type, machine) delegating to a full constructor taking all properties
    final Procedure1<Operation> _function_12 = (Operation it) -> {
      this._typeBuilder._public(it);
      this._generatorAssignment.generateDefinitionWith(it, () -> {
        // This lambda runs when the definition is generated, not here, so the loops below see
        // every property added to c by then.
        StringConcatenation _builder = new StringConcatenation();
        String _visibilityName = this._visibilityAnnotations.visibilityName(this._visibilityAnnotations.getVisibility(it));
        _builder.append(_visibilityName);
        _builder.append(" ");
        String _name = it.getName();
        _builder.append(_name);
        _builder.append("(");
        // Types are appended by their string form, as are the full constructor's parameter types.
        Type _type = eventType.getType();
        _builder.append(_type);
        _builder.append(" ");
        String _name_1 = eventType.getName();
        _builder.append(_name_1);
        _builder.append(", ");
        Type _type_1 = machine.getType();
        _builder.append(_type_1);
        _builder.append(" ");
        String _name_2 = machine.getName();
        _builder.append(_name_2);
        _builder.append(")");
        _builder.newLineIfNotEmpty();
        _builder.append("\t");
        _builder.append(": this(");
        String _name_3 = eventType.getName();
        _builder.append(_name_3, "\t");
        _builder.append(", ");
        String _name_4 = machine.getName();
        _builder.append(_name_4, "\t");
        // The three trailing arguments fill state, feature and value by position, valid only while
        // those are the third to fifth properties; with the current order the first line reads
        // "public TraceEvent(<type> type, <M type> machine)" and the chained call "this(type,
        // machine, default, default, null)".
        _builder.append(", default, default, null)");
        _builder.newLineIfNotEmpty();
        _builder.append("{");
        _builder.newLine();
        _builder.append("}");
        _builder.newLine();
        String _visibilityName_1 = this._visibilityAnnotations.visibilityName(this._visibilityAnnotations.getVisibility(it));
        _builder.append(_visibilityName_1);
        _builder.append(" ");
        String _name_5 = it.getName();
        _builder.append(_name_5);
        _builder.append("(");
        // Iterables.filter keeps only Property features, so the constructor operation, which is
        // itself a feature, never becomes a parameter.
        Iterable<Property> _filter = Iterables.<Property>filter(c.getFeatures(), Property.class);
        boolean _hasElements = false;
        for(final Property member : _filter) {
          // The first parameter gets no separator; each later one gets ", " before it, so five
          // properties yield four commas.
          if (!_hasElements) {
            _hasElements = true;
          } else {
            _builder.appendImmediate(", ", "");
          }
          Type _type_2 = member.getType();
          _builder.append(_type_2);
          _builder.append(" ");
          String _name_6 = member.getName();
          _builder.append(_name_6);
        }
        _builder.append(")");
        _builder.newLineIfNotEmpty();
        _builder.append("{");
        _builder.newLine();
        Iterable<Property> _filter_1 = Iterables.<Property>filter(c.getFeatures(), Property.class);
        // Each property becomes one body line assigning the same-named parameter to the field, in
        // parameter order.
        for(final Property member_1 : _filter_1) {
          _builder.append("\t");
          _builder.append("this.");
          String _name_7 = member_1.getName();
          _builder.append(_name_7, "\t");
          _builder.append(" = ");
          String _name_8 = member_1.getName();
          _builder.append(_name_8, "\t");
          _builder.append(";");
          _builder.newLineIfNotEmpty();
        }
        _builder.append("}");
        _builder.newLine();
        _builder.newLine();
        return _builder.toString();
      });
    };
    Operation ctr = ObjectExtensions.<Operation>operator_doubleArrow(__op, _function_12);
    EList<Declaration> _features_5 = c.getFeatures();
    // The constructor is added last, after all five properties exist in c's features.
    _features_5.add(ctr);
  }
}
