// Stand-in for the statechart framework's default ICoreLibraryHelper (not the framework's code).
package com.syvilia.sct.generator.core.library;

import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class CoreLibraryHelper implements ICoreLibraryHelper {
  @Override
  public FeatureParameterValue getLibraryTargetFolderValue(GeneratorEntry entry) {
    return entry.getFeatureParameterValue(OUTLET_FEATURE, LIBRARY_TARGET_FOLDER);
  }
}
