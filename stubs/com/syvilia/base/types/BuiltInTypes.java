// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import java.util.List;

/**
 * The built-in types of the statechart language: one shared set of instances, so that every
 * TypeBuilder and the ITypeSystem hand out (and compare by identity) the same objects.
 */
public final class BuiltInTypes {
  public static final Type VOID = type("void");
  public static final Type INTEGER = type("integer");
  public static final Type BOOLEAN = type("boolean");
  public static final Type REAL = type("real");
  public static final Type STRING = type("string");
  public static final Type ANY = type("any");
  /** The type of function values; calling one is a call of its operation "apply". */
  public static final ComplexType FUNCTION = TypesFactory.eINSTANCE.createComplexType();
  public static final Operation FUNCTION_APPLY = TypesFactory.eINSTANCE.createOperation();

  private static final List<Type> ALL = List.of(VOID, INTEGER, BOOLEAN, REAL, STRING, ANY, FUNCTION);

  static {
    FUNCTION.setName("function");
    FUNCTION_APPLY.setName("apply");
    TypeSpecifier ts = TypesFactory.eINSTANCE.createTypeSpecifier();
    ts.setType(ANY);
    FUNCTION_APPLY.setTypeSpecifier(ts);
    FUNCTION.getFeatures().add(FUNCTION_APPLY);
  }

  private BuiltInTypes() {
  }

  /** The built-in type of that name, or null. */
  public static Type get(String name) {
    return ALL.stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
  }

  private static Type type(String name) {
    Type t = TypesFactory.eINSTANCE.createType();
    t.setName(name);
    return t;
  }
}
