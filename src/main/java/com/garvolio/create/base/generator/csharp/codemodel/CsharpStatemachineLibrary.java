package com.garvolio.create.base.generator.csharp.codemodel;

import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.types.lib.StatechartLibrary;
import java.util.Objects;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.StringExtensions;

/**
 * The C# state machine library: the interfaces the generated classes implement, each in its own
 * package, which is written as a file of the same name. Members of the C# interfaces are traced to
 * the members of the language neutral library types they stand for.
 */
@Singleton
public class CsharpStatemachineLibrary {
  public static final String STATEMACHINE = "IStatemachine";

  public static final String CYCLE_BASED = "ICycleBasedStatemachine";

  public static final String EVENT_DRIVEN = "IEventDrivenStatemachine";

  public static final String SUB_STATEMACHINE = "ISubStatemachine";

  public static final String SUBMACHINE_CONTEXT = "ISubmachineContext";

  @Inject
  @Extension
  protected TypeBuilder _typeBuilder;

  @Inject
  @Extension
  protected OriginTracing _originTracing;

  @Inject
  @Extension
  protected CsharpClass _csharpClass;

  @Inject
  @Extension
  protected GeneratorAssignment _generatorAssignment;

  @Inject
  @Extension
  protected IMethodCode _iMethodCode;

  @Inject
  protected StatechartLibrary lib;

  @Inject
  @Extension
  protected SubMachine.SubmachineTypeLibrary _submachineTypeLibrary;

  private Package library;

  private ComplexType statemachine;

  private ComplexType cycleBased;

  private ComplexType eventDriven;

  private ComplexType subStatemachine;

  private ComplexType submachineContext;

  public synchronized Package statemachineLibrary() {
    if (this.library == null) {
      this.library = TypesFactory.eINSTANCE.createPackage();
      this.library.setName("statemachine");
      Type bool = this._typeBuilder._boolean();
      this.statemachine = this.libraryInterface(STATEMACHINE, this.lib.getStatemachine());
      this.member(this.statemachine, "enter", null);
      this.member(this.statemachine, "exit", null);
      this.member(this.statemachine, "isActive", bool);
      this.member(this.statemachine, "isFinal", bool);
      this.copyMembers(this.statemachine, this.lib.getStatemachine());
      this.cycleBased = this.libraryInterface(CYCLE_BASED, this.lib.getCycleBased());
      this.extend(this.cycleBased, this.statemachine);
      this.member(this.cycleBased, "runCycle", null);
      this.copyMembers(this.cycleBased, this.lib.getCycleBased());
      this.eventDriven = this.libraryInterface(EVENT_DRIVEN, this.lib.getEventDriven());
      this.extend(this.eventDriven, this.statemachine);
      this.copyMembers(this.eventDriven, this.lib.getEventDriven());
      this.submachineContext = this.libraryInterface(SUBMACHINE_CONTEXT, this._submachineTypeLibrary.getSubmachineContextInterface());
      this.copyMembers(this.submachineContext, this._submachineTypeLibrary.getSubmachineContextInterface());
      this.subStatemachine = this.libraryInterface(SUB_STATEMACHINE, this._submachineTypeLibrary.getSubmachineInterface());
      Operation setContext = this.member(this.subStatemachine, "setSubmachineContext", null);
      this._typeBuilder._param(setContext, "context", this._typeBuilder._typeSpecifier(this.submachineContext));
      this.extend(this.subStatemachine, this.statemachine);
      this.member(this.subStatemachine, "enableNextEvent", null);
      this.copyMembers(this.subStatemachine, this._submachineTypeLibrary.getSubmachineInterface());
    }
    return this.library;
  }

  public ComplexType statemachineInterface() {
    this.statemachineLibrary();
    return this.statemachine;
  }

  public ComplexType cycleBasedStatemachineInterface() {
    this.statemachineLibrary();
    return this.cycleBased;
  }

  public ComplexType eventDrivenStatemachineInterface() {
    this.statemachineLibrary();
    return this.eventDriven;
  }

  public ComplexType csharpSubStatemachineInterface() {
    this.statemachineLibrary();
    return this.subStatemachine;
  }

  public ComplexType csharpSubmachineContextInterface() {
    this.statemachineLibrary();
    return this.submachineContext;
  }

  /**
   * The C# interface of a language neutral library type. The submachine types match by identity,
   * the state machine types by name. Any other type is taken as a plain state machine.
   */
  public ComplexType asCsharpDeclaration(final Type neutral) {
    this.statemachineLibrary();
    if (neutral == null) {
      return this.statemachine;
    }
    if (neutral == this._submachineTypeLibrary.getSubmachineInterface()) {
      return this.subStatemachine;
    }
    if (neutral == this._submachineTypeLibrary.getSubmachineContextInterface()) {
      return this.submachineContext;
    }
    if (neutral == this.statemachine || neutral == this.cycleBased || neutral == this.eventDriven
        || neutral == this.subStatemachine || neutral == this.submachineContext) {
      return (ComplexType) neutral;
    }
    if (this.sameName(neutral, this.lib.getCycleBased())) {
      return this.cycleBased;
    }
    if (this.sameName(neutral, this.lib.getEventDriven())) {
      return this.eventDriven;
    }
    return this.statemachine;
  }

  protected boolean sameName(final Type a, final Type b) {
    return b != null && Objects.equals(a.getName(), b.getName());
  }

  /**
   * A public interface in a new top level package of the library named after it, traced to the
   * neutral type.
   */
  protected ComplexType libraryInterface(final String name, final ComplexType neutral) {
    ComplexType it = this._csharpClass._csharpInterface(name);
    this._typeBuilder._public(it);
    if (neutral != null) {
      this._originTracing.traceOrigin(it, neutral);
    }
    Package pkg = TypesFactory.eINSTANCE.createPackage();
    pkg.setName(name);
    pkg.getMember().add(it);
    this.library.getMember().add(pkg);
    return it;
  }

  protected void extend(final ComplexType it, final ComplexType superType) {
    it.getSuperTypes().add(this._typeBuilder._typeSpecifier(superType));
  }

  /**
   * An abstract interface method in C# naming, declared by the method code.
   */
  protected Operation member(final ComplexType it, final String name, final Type returnType) {
    String csharpName = StringExtensions.toFirstUpper(name);
    for (Operation existing : Iterables.filter(it.getFeatures(), Operation.class)) {
      if (csharpName.equals(existing.getName())) {
        return existing;
      }
    }
    Operation op = returnType == null ? this._typeBuilder._op(csharpName, this._typeBuilder._void())
        : this._typeBuilder._op(csharpName, returnType);
    it.getFeatures().add(op);
    this._generatorAssignment.generateDefinitionWith(op, () -> this._iMethodCode.methodDeclarationCode(op));
    return op;
  }

  /**
   * Every operation of the neutral type is represented by a method of the C# interface with the
   * same name in C# naming and copied parameters, traced to the neutral operation.
   */
  protected void copyMembers(final ComplexType it, final ComplexType neutral) {
    if (neutral == null) {
      return;
    }
    for (Operation n : Iterables.filter(neutral.getFeatures(), Operation.class)) {
      if (n.getName() == null) {
        continue;
      }
      String csharpName = StringExtensions.toFirstUpper(n.getName());
      boolean known = Iterables.any(Iterables.filter(it.getFeatures(), Operation.class), op -> csharpName.equals(op.getName()));
      Operation op = n.getTypeSpecifier() == null ? this.member(it, n.getName(), null)
          : this.member(it, n.getName(), n.getTypeSpecifier().getType());
      if (!known) {
        for (Parameter p : n.getParameters()) {
          op.getParameters().add(EcoreUtil.copy(p));
        }
      }
      this._originTracing.traceOrigin(op, n);
    }
  }
}
