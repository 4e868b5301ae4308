// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import com.google.inject.Singleton;
import com.syvilia.base.types.annotations.ClassificationAnnotations;
import com.syvilia.base.types.annotations.TraceAnnotations;
import com.syvilia.base.types.annotations.Visibility;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/** Builds unattached model objects and sets the markers (annotations) on declarations. */
@Singleton
public class TypeBuilder {
  private final TypesFactory factory = TypesFactory.eINSTANCE;

  /** Deep copy of contents; cross references are kept, adapters (origin traces) are not copied. */
  public <T extends EObject> T copy(T eObject) {
    return EcoreUtil.copy(eObject);
  }

  public <T extends Declaration> T _public(T decl) {
    return visibility(decl, Visibility.PUBLIC);
  }

  public <T extends Declaration> T _protected(T decl) {
    return visibility(decl, Visibility.PROTECTED);
  }

  public <T extends Declaration> T _private(T decl) {
    return visibility(decl, Visibility.PRIVATE);
  }

  /** Sets the visibility marker, dropping any other visibility marker. */
  protected <T extends Declaration> T visibility(T decl, Visibility visibility) {
    decl.getAnnotations().removeIf(a -> {
      for (Visibility v : Visibility.values()) {
        if (v.getName().equals(a.getName())) {
          return true;
        }
      }
      return false;
    });
    _annotate(decl, visibility.getName());
    return decl;
  }

  /** Adds the marker annotation of that name unless the declaration already has it. */
  public void _annotate(Declaration decl, String annotationName) {
    if (decl.getAnnotations().stream().noneMatch(a -> annotationName.equals(a.getName()))) {
      Annotation a = factory.createAnnotation();
      a.setName(annotationName);
      decl.getAnnotations().add(a);
    }
  }

  public void _synthetic(Declaration decl) {
    _annotate(decl, ClassificationAnnotations.SYNTHETIC);
  }

  public void _trace(Declaration decl) {
    _annotate(decl, TraceAnnotations.TRACE);
  }

  public Operation _op(String name) {
    Operation op = factory.createOperation();
    op.setName(name);
    return op;
  }

  public Operation _op(String name, Type returnType) {
    return _op(name, _typeSpecifier(returnType));
  }

  /** The operation takes ownership of the given specifier. */
  public Operation _op(String name, TypeSpecifier returnType) {
    Operation op = _op(name);
    op.setTypeSpecifier(returnType);
    return op;
  }

  public void _no_return_type(Operation op) {
    op.setTypeSpecifier(null);
  }

  /** Appends a parameter to op and returns op. */
  public Operation _param(Operation op, String name, TypeSpecifier type) {
    Parameter p = factory.createParameter();
    p.setName(name);
    p.setTypeSpecifier(type);
    op.getParameters().add(p);
    return op;
  }

  public Parameter _parameter(String name, Type type) {
    Parameter p = factory.createParameter();
    p.setName(name);
    _type(p, type);
    return p;
  }

  public Parameter _lambda_param(String name, Type type) {
    return _parameter(name, type);
  }

  public Property _variable(String name) {
    Property p = factory.createProperty();
    p.setName(name);
    return p;
  }

  public Property _variable(String name, Type type) {
    Property p = _variable(name);
    _type(p, type);
    return p;
  }

  public Part _part(String name) {
    Part p = factory.createPart();
    p.setName(name);
    return p;
  }

  public Part _part(String name, Type type) {
    Part p = _part(name);
    _type(p, type);
    return p;
  }

  public ComplexType _complexType(String name) {
    ComplexType t = factory.createComplexType();
    t.setName(name);
    return t;
  }

  public TypeSpecifier _typeSpecifier(Type type) {
    TypeSpecifier ts = factory.createTypeSpecifier();
    ts.setType(type);
    return ts;
  }

  /** Gives decl a new type specifier of that type. */
  public void _type(TypedDeclaration decl, Type type) {
    decl.setTypeSpecifier(_typeSpecifier(type));
  }

  public Type _void() {
    return BuiltInTypes.VOID;
  }

  public Type _integer() {
    return BuiltInTypes.INTEGER;
  }

  public Type _boolean() {
    return BuiltInTypes.BOOLEAN;
  }

  public Type _real() {
    return BuiltInTypes.REAL;
  }

  public Type _string() {
    return BuiltInTypes.STRING;
  }

  public Type _any() {
    return BuiltInTypes.ANY;
  }

  public Type _function() {
    return BuiltInTypes.FUNCTION;
  }

  public Operation _function_apply() {
    return BuiltInTypes.FUNCTION_APPLY;
  }
}
