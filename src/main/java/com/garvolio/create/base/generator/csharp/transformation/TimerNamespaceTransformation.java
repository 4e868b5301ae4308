package com.garvolio.create.base.generator.csharp.transformation;

import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The namespace of the timer files (ITimed, ITimerService, VirtualTimer): the namespace of the
 * generated state machine, so the state machine uses them without qualification.
 */
@Singleton
public class TimerNamespaceTransformation {
  @Inject
  @Extension
  protected CsharpGenmodelEntries _csharpGenmodelEntries;

  @Inject
  protected GeneratorEntry entry;

  private String timerNamespace;

  /**
   * Reads the base namespace of the injected entry. Until this runs the field stays null, so
   * getTimerNamespace returns null and timerFile writes the types into the global namespace.
   */
  public void transformTimerFeaturesNamespace() {
    this.timerNamespace = this._csharpGenmodelEntries.getBaseNamespace(this.entry);
  }

  /**
   * The namespace, or null when the timer files are in the global namespace.
   */
  public String getTimerNamespace() {
    // An empty base namespace counts as none, so no "namespace" line without a name is ever
    // written.
    return this.timerNamespace == null || this.timerNamespace.isEmpty() ? null : this.timerNamespace;
  }

  /**
   * A file of the timer features: nullable context, usings, and the types in the timer namespace.
   */
  public String timerFile(final CharSequence types) {
    StringConcatenation b = new StringConcatenation();
    b.append("#nullable enable");
    b.newLine();
    b.newLine();
    b.append("using System;");
    b.newLine();
    b.append("using System.Collections.Generic;");
    b.newLine();
    b.append("using System.Linq;");
    b.newLine();
    b.newLine();
    String ns = this.getTimerNamespace();
    if (ns != null) {
      b.append("namespace " + ns);
      b.newLine();
      b.append("{");
      b.newLine();
      b.append("\t");
      // The indentation argument puts a tab before every further line of the types, so the whole
      // block sits one level inside the braces. Trimming keeps blank lines from opening or closing
      // the block.
      b.append(types.toString().trim(), "\t");
      b.newLine();
      b.append("}");
    } else {
      // Global namespace: the types go in unindented, without braces.
      b.append(types.toString().trim());
    }
    b.newLine();
    return b.toString();
  }
}
