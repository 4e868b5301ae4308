// Stand-in for the statechart framework's class CoreLibraryDefaultFeatureValueProvider (not the framework's code).
package com.syvilia.sct.generator.core.library.impl;

/** Base of a generator's default feature value provider; the stand-in adds no behaviour. */
public class CoreLibraryDefaultFeatureValueProvider {
}
