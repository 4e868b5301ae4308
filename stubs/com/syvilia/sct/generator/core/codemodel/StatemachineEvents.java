// Stand-in for the statechart framework's class StatemachineEvents (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.concepts.Documentation;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import org.eclipse.xtext.xbase.lib.Extension;

/** Base of a generator's event members; holds the helpers its subclass uses. */
public class StatemachineEvents {
  @Inject @Extension protected TypeBuilder _typeBuilder;
  @Inject @Extension protected GeneratorAssignment _generatorAssignment;
  @Inject @Extension protected ICodegenTypeSystemAccess _iCodegenTypeSystemAccess;
  @Inject @Extension protected SExecExtensions _sExecExtensions;
  @Inject @Extension protected StatemachineClass _statemachineClass;
  @Inject @Extension protected OriginTracing _originTracing;
  @Inject @Extension protected IVariableCode _iVariableCode;
  @Inject @Extension protected EventQueue _eventQueue;
  @Inject @Extension protected RunCycleMethod _runCycleMethod;
  @Inject @Extension protected Documentation _documentation;
  @Inject @Extension protected INamingService _iNamingService;

  /** A parameter given by name is used as it is. */
  protected String _asParameter(String definition) {
    return definition;
  }

  /** The type of the event's meta value (its first Property meta feature), or null. */
  protected TypeSpecifier getMetaValue(EventDefinition definition) {
    Property meta = Iterables.getFirst(Iterables.filter(definition.getMetaFeatures(), Property.class), null);
    return meta == null ? null : meta.getTypeSpecifier();
  }
}
