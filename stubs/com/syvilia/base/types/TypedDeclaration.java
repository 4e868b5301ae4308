// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

import emfstub.Contained;
import emfstub.Derived;
import emfstub.Model;
import org.eclipse.emf.common.util.EList;

public interface TypedDeclaration extends Declaration {
  @Contained default TypeSpecifier getTypeSpecifier() { return Model.get(this, "typeSpecifier"); }
  default void setTypeSpecifier(TypeSpecifier v) { Model.set(this, "typeSpecifier", v); }
  @Contained default EList<Declaration> getMetaFeatures() { return Model.list(this, "metaFeatures"); }

  @Derived default Type getType() {
    TypeSpecifier ts = getTypeSpecifier();
    return ts == null ? null : ts.getType();
  }
}
