// Stand-in for the statechart framework's class ICoreLibraryHelper (not the framework's code).
package com.syvilia.sct.generator.core.library;

import com.google.inject.ImplementedBy;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/** Reads the core (outlet) options of a generator entry. */
@ImplementedBy(CoreLibraryHelper.class)
public interface ICoreLibraryHelper {
  String OUTLET_FEATURE = "Outlet";
  String LIBRARY_TARGET_FOLDER = "libraryTargetFolder";

  /** The entry's library target folder parameter, or null when the entry sets none. */
  FeatureParameterValue getLibraryTargetFolderValue(GeneratorEntry entry);
}
