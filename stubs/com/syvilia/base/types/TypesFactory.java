// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.base.types;

public interface TypesFactory {
  TypesFactory eINSTANCE = new TypesFactory() {};

  default Type createType() { return new Type.Impl(); }
  default ComplexType createComplexType() { return new ComplexType.Impl(); }
  default EnumerationType createEnumerationType() { return new EnumerationType.Impl(); }
  default Enumerator createEnumerator() { return new Enumerator.Impl(); }
  default TypeAlias createTypeAlias() { return new TypeAlias.Impl(); }
  default Package createPackage() { return new Package.Impl(); }
  default Property createProperty() { return new Property.Impl(); }
  default Part createPart() { return new Part.Impl(); }
  default Operation createOperation() { return new Operation.Impl(); }
  default Parameter createParameter() { return new Parameter.Impl(); }
  default Event createEvent() { return new Event.Impl(); }
  default TypeSpecifier createTypeSpecifier() { return new TypeSpecifier.Impl(); }
  default ArrayTypeSpecifier createArrayTypeSpecifier() { return new ArrayTypeSpecifier.Impl(); }
  default Argument createArgument() { return new Argument.Impl(); }
  default Annotation createAnnotation() { return new Annotation.Impl(); }
}
