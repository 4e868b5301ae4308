// Stand-in for the statechart framework's default ICoreLibraryHelper (not the framework's code).
package com.syvilia.sct.generator.core.library;

import com.google.inject.Singleton;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.SGenFactory;

@Singleton
public class CoreLibraryHelper implements ICoreLibraryHelper {
  private FeatureTypeLibrary coreLibrary;

  @Override
  public synchronized FeatureTypeLibrary getCoreLibrary() {
    if (coreLibrary == null) {
      coreLibrary = SGenFactory.eINSTANCE.createFeatureTypeLibrary();
      coreLibrary.setName(CORE_LIBRARY);
      FeatureType outlet = SGenFactory.eINSTANCE.createFeatureType();
      outlet.setName(OUTLET_FEATURE);
      FeatureParameter folder = SGenFactory.eINSTANCE.createFeatureParameter();
      folder.setName(LIBRARY_TARGET_FOLDER);
      outlet.getParameters().add(folder);
      coreLibrary.getTypes().add(outlet);
    }
    return coreLibrary;
  }

  @Override
  public FeatureParameterValue getLibraryTargetFolderValue(GeneratorEntry entry) {
    return entry.getFeatureParameterValue(OUTLET_FEATURE, LIBRARY_TARGET_FOLDER);
  }
}
