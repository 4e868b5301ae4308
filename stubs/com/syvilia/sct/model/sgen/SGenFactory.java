// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sgen;

public interface SGenFactory {
  SGenFactory eINSTANCE = new SGenFactory() {};

  default FeatureConfiguration createFeatureConfiguration() { return new FeatureConfiguration.Impl(); }
  default FeatureParameter createFeatureParameter() { return new FeatureParameter.Impl(); }
  default FeatureParameterValue createFeatureParameterValue() { return new FeatureParameterValue.Impl(); }
  default FeatureType createFeatureType() { return new FeatureType.Impl(); }
  default FeatureTypeLibrary createFeatureTypeLibrary() { return new FeatureTypeLibrary.Impl(); }
  default GeneratorEntry createGeneratorEntry() { return new GeneratorEntry.Impl(); }
  default GeneratorModel createGeneratorModel() { return new GeneratorModel.Impl(); }
}
