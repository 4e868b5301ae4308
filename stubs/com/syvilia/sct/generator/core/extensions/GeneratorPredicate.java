// Stand-in for the statechart framework's class GeneratorPredicate (not the framework's code).
package com.syvilia.sct.generator.core.extensions;

import com.google.inject.Inject;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/** Options of the generator entry of the current run. */
public class GeneratorPredicate {
  public static final String OUT_EVENT_API_FEATURE = "OutEventAPI";
  public static final String GETTERS = "getters";

  @Inject
  protected GeneratorEntry entry;

  /** True when the entry asks for getters of out events (raised flag and value). */
  public boolean useOutEventGetters() {
    FeatureParameterValue v = entry.getFeatureParameterValue(OUT_EVENT_API_FEATURE, GETTERS);
    return v != null && v.getBooleanValue();
  }
}
