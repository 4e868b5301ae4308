// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.typesystem;

import com.google.inject.ImplementedBy;
import com.syvilia.base.types.Type;

/** The type library of the statechart language; predicates return false for unrelated types. */
@ImplementedBy(DefaultTypeSystem.class)
public interface ITypeSystem {
  /** The built-in type of that name ("void", "integer", "boolean", "real", "string", "any"), or null. */
  Type getType(String name);

  boolean isSame(Type a, Type b);

  /** True if superType is subType itself or one of its (transitive) declared super types. */
  boolean isSuperType(Type superType, Type subType);

  boolean isReal(Type type);

  boolean isInteger(Type type);

  boolean isBoolean(Type type);

  boolean isString(Type type);
}
