// Stand-in for the statechart framework's class CoreFeatureTypeLibraryExecutableExtensionFactory (not the framework's code).
package com.syvilia.sct.generator.core.library.impl;

/** Base of a generator's feature type library extension factory; the stand-in adds no behaviour. */
public class CoreFeatureTypeLibraryExecutableExtensionFactory {
}
