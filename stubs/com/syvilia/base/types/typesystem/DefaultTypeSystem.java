// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types.typesystem;

import com.google.inject.Singleton;
import com.syvilia.base.types.BuiltInTypes;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;

@Singleton
public class DefaultTypeSystem implements ITypeSystem {
  @Override
  public Type getType(String name) {
    return BuiltInTypes.get(name);
  }

  @Override
  public boolean isSame(Type a, Type b) {
    return a != null && a == b;
  }

  @Override
  public boolean isSuperType(Type superType, Type subType) {
    if (superType == null || subType == null) {
      return false;
    }
    if (superType == subType) {
      return true;
    }
    for (TypeSpecifier ts : subType.getSuperTypes()) {
      if (ts.getType() != subType && isSuperType(superType, ts.getType())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isReal(Type type) {
    return isSuperType(BuiltInTypes.REAL, type);
  }

  @Override
  public boolean isInteger(Type type) {
    return isSuperType(BuiltInTypes.INTEGER, type);
  }

  @Override
  public boolean isBoolean(Type type) {
    return isSuperType(BuiltInTypes.BOOLEAN, type);
  }

  @Override
  public boolean isString(Type type) {
    return isSuperType(BuiltInTypes.STRING, type);
  }
}
