// Stand-in for the statechart framework's class StateMetaInformation (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.concepts.MicroStep;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

/**
 * Adds the state vector members to the state machine class: one index constant per state (named by
 * StatemachineFunctions.stateVectorDefine), the state configuration vector, the history vector when
 * a region keeps history, and the state vector position when micro steps need it.
 */
public class StateMetaInformation {
  public static final String HISTORY_VECTOR = "historyVector";
  public static final String STATE_CONF_VECTOR_POSITION = "stateConfVectorPosition";

  @Inject
  protected StatemachineClass statemachineClass;

  @Inject
  protected StateEnum stateEnum;

  @Inject
  protected StatemachineFunctions statemachineFunctions;

  @Inject
  protected SExecExtensions sexec;

  @Inject
  protected MicroStep microStep;

  @Inject
  protected TypeBuilder typeBuilder;

  @Inject
  protected GeneratorAssignment generatorAssignment;

  public void defineStateMetaInformation(ExecutionFlow flow) {
    ComplexType cls = statemachineClass.stateMachineClass(flow);
    String enumName = stateEnum.stateEnum(flow).getName();
    for (ExecutionState s : StatemachineFunctions.states(flow)) {
      String name = statemachineFunctions.stateVectorDefine(s).toString();
      int pos = sexec.statevectorFirstPosition(s);
      member(cls, name, typeBuilder._integer(), "private const int " + name + " = " + pos + ";");
    }
    String conf = statemachineFunctions.stateConfVector().toString();
    member(cls, conf, stateEnum.stateEnum(flow),
        "private readonly " + enumName + "[] " + conf + " = new " + enumName + "[" + statemachineFunctions.stateVectorSize(flow) + "];");
    int history = historyVectorSize(flow);
    if (history > 0) {
      member(cls, HISTORY_VECTOR, stateEnum.stateEnum(flow),
          "private readonly " + enumName + "[] " + HISTORY_VECTOR + " = new " + enumName + "[" + history + "];");
    }
    if (microStep.needsStateVectorPosition(flow)) {
      member(cls, STATE_CONF_VECTOR_POSITION, typeBuilder._integer(),
          "private int " + STATE_CONF_VECTOR_POSITION + " = 0;");
    }
  }

  private int historyVectorSize(ExecutionFlow flow) {
    int size = 0;
    for (ExecutionRegion r : IteratorExtensions.toList(Iterators.filter(flow.eAllContents(), ExecutionRegion.class))) {
      if (r.getHistoryVector() != null) {
        size = Math.max(size, r.getHistoryVector().getOffset() + 1);
      }
    }
    return size;
  }

  private void member(ComplexType cls, String name, Type type, String declaration) {
    Property p = typeBuilder._variable(name, type);
    typeBuilder._private(p);
    generatorAssignment.generateDeclarationWith(p, () -> declaration);
    cls.getFeatures().add(p);
  }
}
