/*
 * Reuses the core feature type library extension factory unchanged, adding no members.
 */
package com.garvolio.create.statechart.generator.csharp.features;

import com.syvilia.sct.generator.core.library.impl.CoreFeatureTypeLibraryExecutableExtensionFactory;

public class CsharpFeatureTypeLibraryExecutableExtensionFactory extends CoreFeatureTypeLibraryExecutableExtensionFactory {

}
