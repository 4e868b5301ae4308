/*
 * Inherits the core library's default feature value provider without overriding any behavior.
 */
package com.garvolio.create.statechart.generator.csharp.features;

import com.syvilia.sct.generator.core.library.impl.CoreLibraryDefaultFeatureValueProvider;

public class CsharpFeatureValueProvider extends CoreLibraryDefaultFeatureValueProvider {

}
