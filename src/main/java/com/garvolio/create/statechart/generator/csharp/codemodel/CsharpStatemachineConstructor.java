/*
 * Adds a public C# constructor to a generated state machine class, either when some typed
 * declaration in the class must be instantiated or when generic tracing is enabled. The
 * constructor body creates each qualifying declaration with "new <Type>(this)". It then assigns
 * initial values to required, user-declared properties whose origin is a Property.
 * needsInstantiation decides which declarations qualify, using hasParent, which dispatches on the
 * kind of declaration.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpStatemachineExpressionCode;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.annotations.ClassificationAnnotations;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.generator.core.codemodel.InterfaceContext;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CsharpStatemachineConstructor {
  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;
  
  @Inject
  @Extension
  protected OriginTracing _originTracing;
  
  @Inject
  @Extension
  protected NamedInterfaceClasses _namedInterfaceClasses;
  
  @Inject
  @Extension
  protected Literals _literals;
  
  @Inject
  @Extension
  protected CsharpTypeBuilder _csharpTypeBuilder;
  
  @Inject
  @Extension
  protected ExpressionBuilder _expressionBuilder;
  
  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;
  
  @Inject
  @Extension
  protected CsharpStatemachineExpressionCode _csharpStatemachineExpressionCode;
  
  @Inject
  @Extension
  protected VisibilityAnnotations _visibilityAnnotations;
  
  @Inject
  @Extension
  protected CsharpGenmodelEntries _csharpGenmodelEntries;
  
  @Inject
  @Extension
  protected ClassificationAnnotations _classificationAnnotations;
  
  @Inject
  @Extension
  protected CsharpClass _csharpClass;
  
  @Inject
  @Extension
  protected StatemachineClass _statemachineClass;
  
  /**
   * Injected generator entry, read for the generic tracing option.
   */
  @Inject
  protected GeneratorEntry entry;
  
  @Extension
  protected ExpressionsFactory expFactory = ExpressionsFactory.eINSTANCE;
  
  /**
   * Returns true only when a constructor was added; with no declaration needing instantiation and
   * generic tracing off, the class is left unchanged and false is returned.
   */
  public boolean defineConstructor(final ComplexType stm) {
    boolean added = false;
    // eAllContents walks the whole containment tree of the class, so declarations nested inside
    // inner types count as well as direct features.
    Iterator<TypedDeclaration> _filter = Iterators.<TypedDeclaration>filter(stm.eAllContents(), TypedDeclaration.class);
    final Functions.Function1<TypedDeclaration, Boolean> _function = (TypedDeclaration it) -> {
      return Boolean.valueOf(this.needsInstantiation(it));
    };
    boolean _isNullOrEmpty = IteratorExtensions.<TypedDeclaration>isNullOrEmpty(IteratorExtensions.<TypedDeclaration>filter(_filter, _function));
    boolean _not = (!_isNullOrEmpty);
    if (_not || this._csharpGenmodelEntries.tracingGeneric(this.entry)) {
      EList<Declaration> _features = stm.getFeatures();
      // The operation carries the class name, which is how a C# constructor is declared.
      Operation _op = this._typeBuilder._op(stm.getName());
      final Procedures.Procedure1<Operation> _function_1 = (Operation it) -> {
        this._typeBuilder._public(it);
        final Functions.Function0<CharSequence> _function_2 = () -> {
          StringConcatenation _builder = new StringConcatenation();
          // This C# attribute tells the compiler that the constructor sets the required members,
          // so callers need no object initializer for them.
          _builder.append("[System.Diagnostics.CodeAnalysis.SetsRequiredMembers]");
          _builder.newLine();
          String _visibilityName = this._visibilityAnnotations.visibilityName(this._visibilityAnnotations.getVisibility(it));
          _builder.append(_visibilityName);
          _builder.append(" ");
          String _name = it.getName();
          _builder.append(_name);
          _builder.append("(){");
          _builder.newLineIfNotEmpty();
          // The list is rebuilt when the template runs, so it reflects the class contents at
          // generation time rather than at the time defineConstructor was called.
          Iterator<TypedDeclaration> _filter_1 = Iterators.<TypedDeclaration>filter(stm.eAllContents(), TypedDeclaration.class);
          final Functions.Function1<TypedDeclaration, Boolean> _function_3 = (TypedDeclaration specElement) -> {
            return Boolean.valueOf(this.needsInstantiation(specElement));
          };
          List<TypedDeclaration> _list = IteratorExtensions.<TypedDeclaration>toList(IteratorExtensions.<TypedDeclaration>filter(_filter_1, _function_3));
          for(final TypedDeclaration member : _list) {
            _builder.append("\t");
            String _name_1 = member.getName();
            _builder.append(_name_1, "\t");
            // Each qualifying member gets one line built from its type literal; for example, a
            // member ifaceA typed IfaceA renders as "ifaceA = new IfaceA(this);", passing the
            // state machine to the new instance.
            _builder.append(" = new ");
            String _asLiteral = this._literals.asLiteral(member.getType());
            _builder.append(_asLiteral, "\t");
            _builder.append("(this);");
            _builder.newLineIfNotEmpty();
          }
          Iterator<Property> _filter_2 = Iterators.<Property>filter(stm.eAllContents(), Property.class);
          // Properties qualify for an initial assignment only if they are required, user-declared,
          // and traced back to a model Property.
          final Functions.Function1<Property, Boolean> _function_4 = (Property declaration) -> {
            return Boolean.valueOf(((this._csharpTypeBuilder.isRequired(declaration) && this._csharpTypeBuilder.isUserDeclared(declaration)) && (this._originTracing.origin(declaration) instanceof Property)));
          };
          List<Property> _list_1 = IteratorExtensions.<Property>toList(IteratorExtensions.<Property>filter(_filter_2, _function_4));
          for(final Property property : _list_1) {
            _builder.append("\t");
            String _name_2 = property.getName();
            _builder.append(_name_2, "\t");
            _builder.append(" = ");
            Object _origin = this._originTracing.origin(property);
            // The cast holds because the filter has already checked the origin's type; the
            // origin's initial value expression is rendered as C# code.
            CharSequence _code = this._csharpStatemachineExpressionCode.code(((Property) _origin).getInitialValue());
            _builder.append(_code, "\t");
            _builder.append(";");
            _builder.newLineIfNotEmpty();
          }
          _builder.append("}");
          _builder.newLine();
          return _builder.toString();
        };
        this._generatorAssignment.generateDefinitionWith(it, _function_2);
      };
      Operation _doubleArrow = ObjectExtensions.<Operation>operator_doubleArrow(_op, _function_1);
      // The result of adding to the feature list becomes the return value.
      added = _features.add(_doubleArrow);
    }
    return added;
  }
  
  /**
   * A declaration is instantiated in the constructor if it is not synthetic, is either
   * required but not user declared or has a parent, and is not typed as object.
   */
  protected boolean needsInstantiation(final TypedDeclaration it) {
    // Synthetic declarations never qualify. Otherwise a declaration qualifies when it is required
    // but not user-declared, or when hasParent is true. For example, a non-synthetic, required,
    // generated declaration of a non-object type yields true.
    boolean _and = false;
    boolean _isSynthetic = this._classificationAnnotations.isSynthetic(it);
    boolean _not = (!_isSynthetic);
    if (!_not) {
      _and = false;
    } else {
      boolean _or_1 = false;
      boolean _and_1 = false;
      boolean _isRequired = this._csharpTypeBuilder.isRequired(it);
      if (!_isRequired) {
        _and_1 = false;
      } else {
        boolean _isUserDeclared = this._csharpTypeBuilder.isUserDeclared(it);
        boolean _not_1 = (!_isUserDeclared);
        _and_1 = _not_1;
      }
      if (_and_1) {
        _or_1 = true;
      } else {
        boolean _hasParent = this.hasParent(it);
        _or_1 = _hasParent;
      }
      _and = _or_1;
    }
    // A declaration typed as the C# object type is excluded even when the other conditions hold.
    return _and && (it.getType() != this._csharpTypeBuilder._object());
  }
  
  /**
   * A complex type has a parent when any of its direct Property features is named
   * InterfaceContext.PARENT; properties in nested types are not checked.
   */
  protected boolean _hasParent(final ComplexType it) {
    final Functions.Function1<Property, Boolean> _function = (Property it_1) -> {
      String _name = it_1.getName();
      return Boolean.valueOf(Objects.equals(_name, InterfaceContext.PARENT));
    };
    return IterableExtensions.<Property>exists(Iterables.<Property>filter(it.getFeatures(), Property.class), _function);
  }
  
  /**
   * A typed declaration has a parent when its type is a complex type that has one.
   */
  protected boolean _hasParent(final TypedDeclaration it) {
    return (it.getType() instanceof ComplexType) && this._hasParent(((ComplexType) it.getType()));
  }
  
  /**
   * Dispatches on the runtime type, testing ComplexType first; any other kind of Declaration
   * throws IllegalArgumentException.
   */
  @XbaseGenerated
  protected boolean hasParent(final Declaration it) {
    if (it instanceof ComplexType) {
      return _hasParent((ComplexType)it);
    } else if (it instanceof TypedDeclaration) {
      return _hasParent((TypedDeclaration)it);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(it).toString());
    }
  }
}
