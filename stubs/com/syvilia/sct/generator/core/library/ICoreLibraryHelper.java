// Stand-in for the statechart framework's class ICoreLibraryHelper (not the framework's code).
package com.syvilia.sct.generator.core.library;

import com.google.inject.ImplementedBy;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/** The core feature type library every generator has (its outlet) and the reading of its options from an entry. */
@ImplementedBy(CoreLibraryHelper.class)
public interface ICoreLibraryHelper {
  String CORE_LIBRARY = "Core";
  String OUTLET_FEATURE = "Outlet";
  String LIBRARY_TARGET_FOLDER = "libraryTargetFolder";

  /** The core library: feature Outlet with parameter libraryTargetFolder (no default: library files go with the others). */
  FeatureTypeLibrary getCoreLibrary();

  /** The entry's library target folder parameter, or null when the entry sets none. */
  FeatureParameterValue getLibraryTargetFolderValue(GeneratorEntry entry);
}
