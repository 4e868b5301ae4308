/*
 * Tests how a transformation relinks model references. The first test runs a small Mapping
 * subclass of the base Transformation that builds a target package and records origin traces. It
 * then checks that references held in the source and in the target point to the traced new
 * declarations before modifyTarget runs. The other tests build an injector as a generator run
 * would and call the C# state enum and concept transformations on hand-built fragments. Those
 * fragments use new String names, so matching cannot depend on interned literals.
 */
package com.garvolio.create.statechart.generator.csharp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garvolio.create.base.generator.core.Transformation;
import com.garvolio.create.statechart.generator.csharp.transformation.ConceptSequenceTransformation;
import com.garvolio.create.statechart.generator.csharp.transformation.SctTypes2CsharpTypesTransformation;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.GeneratorHostModule;
import com.syvilia.sct.model.sgen.SGenFactory;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

class TransformationTest {
  private static final TypeBuilder tb = new TypeBuilder();
  private static final ExpressionBuilder eb = new ExpressionBuilder();

  /** Maps the source's type T and property p to new ones; the target's q refers to the source's p and T. */
  static class Mapping extends Transformation<Package, Package> {
    /**
     * Set during modifyTarget, so the test can see what q's initial value referred to at that
     * moment; transform only returns after modification.
     */
    EObject referenceWhenModified;

    @Override
    protected Package toTarget(final Package source) {
      // Requires the source's first member to be a ComplexType whose first feature is p; any other
      // shape fails this cast.
      ComplexType t = (ComplexType) source.getMember().get(0);
      Package target = TypesFactory.eINSTANCE.createPackage();
      ComplexType t2 = tb._complexType("T2");
      Property p2 = tb._variable("p2", tb._integer());
      // q is typed with the source's T and initialised with a reference to the source's p, so it
      // starts out pointing back into the source.
      Property q = tb._variable("q", t);
      q.setInitialValue(eb._ref(t.getFeatures().get(0)));
      t2.getFeatures().add(p2);
      target.getMember().add(t2);
      target.getMember().add(q);
      // Only t and its first feature are traced, t2 from t and p2 from p; r has no trace, so it
      // stays in the source.
      _originTracing.traceOrigin(t2, t);
      _originTracing.traceOrigin(p2, t.getFeatures().get(0));
      transformedRootFrom(target, source);
      return target;
    }

    @Override
    protected void modifyTarget(final Package target) {
      // Member index 1 is q because t2 was added to the target first.
      referenceWhenModified = ((ElementReferenceExpression) ((Property) target.getMember().get(1)).getInitialValue()).getReference();
    }
  }

  @Test
  void referencesOfBothScopesFollowTheTracedDeclarationsBeforeTheTargetIsModified() {
    Package source = TypesFactory.eINSTANCE.createPackage();
    ComplexType t = tb._complexType("T");
    Property p = tb._variable("p", tb._integer());
    Property r = tb._variable("r", tb._integer());
    // r lives in the source and refers to p, so it tests relinking of references outside the
    // target.
    r.setInitialValue(eb._ref(p));
    t.getFeatures().add(p);
    t.getFeatures().add(r);
    source.getMember().add(t);
    // Built through Guice so that any injected members of the base class, such as the origin
    // tracing used in toTarget, are filled.
    Mapping mapping = Guice.createInjector().getInstance(Mapping.class);
    Package target = mapping.transform(source);
    ComplexType t2 = (ComplexType) target.getMember().get(0);
    Property q = (Property) target.getMember().get(1);
    // The reference is already p2 when modifyTarget runs, which proves relinking happens before
    // modification.
    assertSame(t2.getFeatures().get(0), mapping.referenceWhenModified);
    assertSame(t2, q.getType());
    // Even the source's own r now refers to the target's p2, which is what references of both
    // scopes means.
    assertSame(t2.getFeatures().get(0), ((ElementReferenceExpression) r.getInitialValue()).getReference());
  }

  /** The injector of a generator run, as the host makes it with the generator's module. */
  static Injector generatorInjector() {
    // The host module gets a fresh generator entry and false, and is combined with the C#
    // generator module, as a run's injector would be.
    return Guice.createInjector(new GeneratorHostModule(SGenFactory.eINSTANCE.createGeneratorEntry(), false), new CsharpGeneratorModule());
  }

  private static Enumerator enumerator(final String name) {
    Enumerator e = TypesFactory.eINSTANCE.createEnumerator();
    e.setName(name);
    return e;
  }

  @Test
  void aStateEnumeratorOfAnotherModelIsMatchedByItsName() {
    // the class's state enumerator, traced to its state, and the flow's one of the same name
    Enumerator classA = enumerator("main_A");
    Injector injector = generatorInjector();
    // Only the class's enumerator is traced to a state; the flow's enumerator of the same name has
    // no trace.
    injector.getInstance(OriginTracing.class).traceOrigin(classA, SGraphFactory.eINSTANCE.createState());
    EnumerationType states = TypesFactory.eINSTANCE.createEnumerationType();
    states.getEnumerator().add(classA);
    ComplexType smClass = tb._complexType("Sample");
    smClass.getFeatures().add(states);
    EnumerationType flowStates = TypesFactory.eINSTANCE.createEnumerationType();
    // new String gives an equal but distinct name object, so the match has to compare names by
    // value, not by identity.
    flowStates.getEnumerator().add(enumerator(new String("main_A")));
    Operation check = tb._op("check", tb._boolean());
    check.setImplementation(eb._block(eb._ref(flowStates.getEnumerator().get(0))));
    // check's body initially references the flow's enumerator; afterwards it must reference
    // classA, the enumerator of the same name inside smClass's state enum.
    injector.getInstance(SctTypes2CsharpTypesTransformation.class).substituteStateEnumMethodMember(check, smClass);
    assertSame(classA, ((ElementReferenceExpression) ((BlockExpression) check.getImplementation()).getExpressions().get(0)).getReference());
  }

  @Test
  void conceptReferencesAreFoundByTheirNamesAsALoadedModelGivesThem() {
    // names read from a model are not the interned literals the transformation compares them with
    Operation getNextEvent = tb._op(new String("GetNextEvent"), tb._boolean());
    ComplexType target = tb._complexType("Sample");
    target.getFeatures().add(getNextEvent);
    Operation runCycle = tb._op("runCycle", tb._void());
    // The body starts with two calls, one to "@nextEvent" and one to "traceSubCycleStart".
    runCycle.setImplementation(eb._block(eb._call(tb._op(new String("@nextEvent"), tb._boolean())),
        eb._call(tb._op(new String("traceSubCycleStart"), tb._void()))));
    generatorInjector().getInstance(ConceptSequenceTransformation.class).transformConcepts(runCycle, target);
    // the next event comes from the target's GetNextEvent, the sub cycle trace is gone without tracing
    BlockExpression body = (BlockExpression) runCycle.getImplementation();
    // Two expressions go in and one comes out: the trace call is removed and the next-event call
    // is replaced.
    assertEquals(1, body.getExpressions().size());
    assertSame(getNextEvent, ((ElementReferenceExpression) body.getExpressions().get(0)).getReference());
  }
}
