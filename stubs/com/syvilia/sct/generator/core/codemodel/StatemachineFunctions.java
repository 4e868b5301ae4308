// Stand-in for the statechart framework's class StatemachineFunctions (not the framework's code).
package com.syvilia.sct.generator.core.codemodel;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sexec.naming.INamingService;
import com.syvilia.sct.model.sgraph.util.SgraphExtensions;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

/**
 * Adds the state queries to the state machine class: isActive(), isFinal() and
 * isStateActive(state). Names and text pieces come from the overridable methods below.
 */
public class StatemachineFunctions {
  @Inject @Extension
  protected INamingService _iNamingService;

  @Inject @Extension
  protected StateEnum _stateEnum;

  @Inject @Extension
  protected StatemachineClass _statemachineClass;

  @Inject @Extension
  protected SExecExtensions _sExecExtensions;

  @Inject @Extension
  protected SgraphExtensions _sgraphExtensions;

  @Inject @Extension
  protected TypeBuilder _typeBuilder;

  @Inject @Extension
  protected GeneratorAssignment _generatorAssignment;

  public String isActiveName() {
    return "isActive";
  }

  public String isFinalName() {
    return "isFinal";
  }

  public String isStateActiveName() {
    return "isStateActive";
  }

  public CharSequence stateVectorDefine(ExecutionState it) {
    return "SCVI_" + _iNamingService.getShortName(it).toUpperCase();
  }

  public CharSequence stateConfVector() {
    return "stateConfVector";
  }

  public CharSequence enumAccess(ExecutionFlow it) {
    return _stateEnum.stateEnum(it).getName() + ".";
  }

  public boolean needsBreak() {
    return true;
  }

  public void defineFunctions(ExecutionFlow flow) {
    ComplexType cls = _statemachineClass.stateMachineClass(flow);
    cls.getFeatures().add(query(isActiveName(), () -> isActiveBody(flow)));
    cls.getFeatures().add(query(isFinalName(), () -> "return false;\n"));
    Operation isStateActive = query(isStateActiveName(), () -> isStateActiveBody(flow));
    EnumerationType stateType = _stateEnum.stateEnum(flow);
    _typeBuilder._param(isStateActive, "state", _typeBuilder._typeSpecifier(stateType));
    cls.getFeatures().add(isStateActive);
  }

  /** A public bool operation whose C# definition wraps the given body; parameters are read when generated. */
  protected Operation query(String name, Supplier<CharSequence> body) {
    Operation op = _typeBuilder._op(name, _typeBuilder._boolean());
    _typeBuilder._public(op);
    _generatorAssignment.generateDefinitionWith(op, () -> {
      StringBuilder b = new StringBuilder("public bool ").append(op.getName()).append("(");
      if (!op.getParameters().isEmpty()) {
        b.append(op.getParameters().get(0).getType().getName()).append(' ')
            .append(op.getParameters().get(0).getName());
      }
      b.append(")\n{\n");
      for (String line : body.get().toString().split("\n")) {
        b.append('\t').append(line).append('\n');
      }
      return b.append("}\n");
    });
    return op;
  }

  /** Active while any slot of the state configuration vector holds a state. */
  protected CharSequence isActiveBody(ExecutionFlow flow) {
    int size = stateVectorSize(flow);
    if (size == 0) {
      return "return false;\n";
    }
    List<String> slots = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      slots.add(stateConfVector() + "[" + i + "] != " + enumAccess(flow) + _stateEnum.noStateEnumerator(flow).getName());
    }
    return "return " + String.join(" || ", slots) + ";\n";
  }

  /**
   * A state is active when the first slot of its state vector holds the state itself or one of its
   * substates (leaving a substate records its parent there).
   */
  protected CharSequence isStateActiveBody(ExecutionFlow flow) {
    StringBuilder b = new StringBuilder("switch (state)\n{\n");
    List<ExecutionState> states = states(flow);
    for (ExecutionState s : states) {
      List<String> values = new ArrayList<>();
      for (ExecutionState sub : states) {
        if (sub == s || isAncestor(s.getSourceElement(), sub.getSourceElement())) {
          values.add(enumAccess(flow) + _stateEnum.enumerator(sub).getName());
        }
      }
      b.append("\tcase ").append(enumAccess(flow)).append(_stateEnum.enumerator(s).getName()).append(":\n");
      b.append("\t\treturn ").append(stateConfVector()).append('[').append(stateVectorDefine(s)).append("] is ")
          .append(String.join(" or ", values)).append(";\n");
      if (needsBreak()) {
        b.append("\t\tbreak;\n");
      }
    }
    return b.append("\tdefault:\n\t\treturn false;\n}\n");
  }

  static List<ExecutionState> states(ExecutionFlow flow) {
    return IteratorExtensions.toList(Iterators.filter(flow.eAllContents(), ExecutionState.class));
  }

  /** One slot past the last state vector position used by any state. */
  int stateVectorSize(ExecutionFlow flow) {
    int size = 0;
    for (ExecutionState s : states(flow)) {
      size = Math.max(size, _sExecExtensions.statevectorLastPosition(s) + 1);
    }
    return size;
  }

  private boolean isAncestor(EObject ancestor, EObject state) {
    for (EObject p = _sgraphExtensions.parentState(state); p != null; p = _sgraphExtensions.parentState(p)) {
      if (p == ancestor) {
        return true;
      }
    }
    return false;
  }
}
