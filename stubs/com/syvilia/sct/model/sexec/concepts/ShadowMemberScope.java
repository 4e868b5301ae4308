// Stand-in for the statechart framework's class of this name (not the framework's code).
package com.syvilia.sct.model.sexec.concepts;

import com.google.inject.Singleton;

/** The scope of shadow members of child statecharts; the generator only injects it. */
@Singleton
public class ShadowMemberScope {
}
