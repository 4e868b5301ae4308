/*
 * Extends the base C# feature type library provider and adds no members or overrides.
 */
package com.garvolio.create.statechart.generator.csharp.features;

import com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider;

public class CsharpStatechartFeatureTypeLibraryProvider extends CsharpFeatureTypeLibraryProvider {

}
