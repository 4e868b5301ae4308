/*
 * Rewrites a statechart's generated type model in place so that it uses C# types. The flow is:
 * `toTarget` first swaps the statechart library's state machine types for C# interfaces. It then
 * re-points alias types, declaration types and enumerator or enumeration references at
 * declarations in the matching state machine class. Matching always compares
 * `_originTracing.originSource` identities, or enumerator names for enumerators. The two dispatch
 * methods choose the model to search (`stmModelFor`) and the declaration to match (`getTarget`) by
 * the source's runtime type.
 */
package com.garvolio.create.statechart.generator.csharp.transformation;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.Transformation;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpStatemachineLibrary;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.Enumerator;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.types.lib.StatechartLibrary;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * A transformation whose source and target are the same `ComplexType` instance, so every step
 * edits the source tree directly.
 */
public class SctTypes2CsharpTypesTransformation extends Transformation<ComplexType, ComplexType> {

	/**
	 * Supplies the C# interface types that replace the statechart library types.
	 */
	@Inject
	protected CsharpStatemachineLibrary smLibrary;

	/**
	 * Supplies only the names of the cycle-based, event-driven and plain state machine types;
	 * `substituteStmTypes` compares type names against these.
	 */
	@Inject
	protected StatechartLibrary lib;

	@Inject
	@Extension
	protected StatemachineClass _statemachineClass;

	@Inject
	@Extension
	protected ExpressionExtensions _expressionExtensions;

	@Inject
	@Extension
	protected ExpressionBuilder _expressionBuilder;

	@Inject
	@Extension
	protected Statechart2TypeTransformation _statechart2TypeTransformation;

	/**
	 * Creates the fresh `TypeSpecifier` objects each substitution assigns.
	 */
	@Extension
	private TypesFactory tFactory = TypesFactory.eINSTANCE;

	@Override
	protected ComplexType toTarget(ComplexType source) {
		// Library types are swapped first, so the enum pass below sees declarations that already
		// carry the C# interfaces.
		substituteStmTypes(source);

		// The state machine class derived from the source is the default model to search whenever
		// a declaration or reference has no state machine class of its own.
		substituteStateEnumMethodMember(source, _statemachineClass.stateMachineClass(source));

		transformedRootFrom(source, source);
		// The edited source itself is returned, not a copy.
		return source;
	}

	/**
	 * Visits every typed declaration in the flow that has a type specifier. Only the first name
	 * match applies, and a declaration whose type matches none of the three names keeps its
	 * specifier.
	 */
	protected void substituteStmTypes(ComplexType flow) {

		IteratorExtensions.forEach(IteratorExtensions.filter(Iterators.filter(flow.eAllContents(),
				TypedDeclaration.class), it -> it.getTypeSpecifier() != null), it -> {
			// Matching is by type name, not identity, so any type named like the library's
			// cycle-based type is replaced.
			if (Objects.equals(it.getTypeSpecifier().getType().getName(), lib.getCycleBased().getName())) {
				it.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(tFactory.createTypeSpecifier(),
						ts -> ts.setType(smLibrary.cycleBasedStatemachineInterface())));
			} else if (Objects.equals(it.getTypeSpecifier().getType().getName(), lib.getEventDriven().getName())) {
				it.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(tFactory.createTypeSpecifier(),
						ts -> ts.setType(smLibrary.eventDrivenStatemachineInterface())));
			} else if (Objects.equals(it.getTypeSpecifier().getType().getName(), lib.getStatemachine().getName())) {
				it.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(tFactory.createTypeSpecifier(),
						ts -> ts.setType(smLibrary.statemachineInterface())));
			}
		});
	}

	/**
	 * Runs five passes over the contents of `method`. Alias types come first, then declaration
	 * types, then argument values, element references and feature calls, each retargeted at
	 * declarations found in the state machine model picked by `stmModelFor`.
	 */
	public void substituteStateEnumMethodMember(Declaration method, ComplexType smClass) {

		IteratorExtensions.forEach(IteratorExtensions.filter(Iterators.filter(method.eAllContents(),
				TypedDeclaration.class), it -> it.getType() instanceof TypeAlias), it -> {
			// For an alias, the lookup uses the type it aliases. When no declaration in the model
			// has the same origin source, the alias stays in place.
			Type aliasType = it.getType();
			Type target = (Type) getTarget(Iterators.filter(stmModelFor(smClass, it.getType()).eAllContents(),
					Declaration.class), ((TypeAlias) aliasType).getType());
			if (target != null) {
				it.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(tFactory.createTypeSpecifier(),
						ts -> ts.setType(target)));
			}
		});

		// `toList` snapshots the matches before any type specifier is changed, so edits do not
		// disturb the running tree traversal. Operations and untyped declarations are excluded.
		IteratorExtensions.toList(IteratorExtensions.filter(Iterators.filter(method.eAllContents(),
				TypedDeclaration.class), it -> !(it instanceof Operation) && it.getType() != null))
				.forEach(it -> substituteEnumType(it, smClass));

		// Maps each `Argument` to its value and keeps only values that are `ArgumentExpression`s.
		// The list is again a snapshot, because `EcoreUtil.replace` swaps nodes out of the tree.
		IteratorExtensions.toList(Iterators.filter(IteratorExtensions.map(Iterators.filter(method.eAllContents(),
				Argument.class), it -> it.getValue()), ArgumentExpression.class)).forEach(argRef -> {
			Declaration target = getTarget(Iterators.filter(stmModelFor(smClass, argRef).eAllContents(),
					Declaration.class), argRef);
			// An argument is rewritten only when it resolves to an enumerator that came from a
			// state (a `Vertex`). The argument becomes a fresh reference to that enumerator.
			if (target != null && target instanceof Enumerator && _originTracing.originSource(target) instanceof Vertex) {
				EcoreUtil.replace(argRef, _expressionBuilder._ref(target, new Expression[0]));
			}
		});

		IteratorExtensions.toList(Iterators.filter(method.eAllContents(), ElementReferenceExpression.class))
				.forEach(elRefCall -> {
			Declaration target = getTarget(Iterators.filter(stmModelFor(smClass, elRefCall).eAllContents(),
					Declaration.class), elRefCall);
			if (target != null && target instanceof Enumerator && _originTracing.originSource(target) instanceof Vertex) {
				EcoreUtil.replace(elRefCall, _expressionBuilder._ref(target, new Expression[0]));
			} else if (target instanceof EnumerationType && _originTracing.originSource(target) instanceof Statechart) {
				EcoreUtil.replace(elRefCall, _expressionBuilder._ref(target, new Expression[0]));
			}
		});

		IteratorExtensions.toList(Iterators.filter(method.eAllContents(), FeatureCall.class)).forEach(featureCall -> {
			Declaration target = getTarget(Iterators.filter(stmModelFor(smClass, featureCall).eAllContents(),
					Declaration.class), featureCall);
			// Unlike the two passes above, feature calls also accept enumerators whose origin
			// source is itself an enumerator.
			if (target != null && target instanceof Enumerator
					&& (_originTracing.originSource(target) instanceof Vertex
							|| _originTracing.originSource(target) instanceof Enumerator)) {
				EcoreUtil.replace(featureCall, _expressionBuilder._ref(target, new Expression[0]));
			} else if (target instanceof EnumerationType && _originTracing.originSource(target) instanceof Statechart) {
				EcoreUtil.replace(featureCall, _expressionBuilder._ref(target, new Expression[0]));
			}
		});
	}

	/**
	 * Looks up the declaration's type in its state machine model. The new specifier is set either
	 * when the match is an enumerator from a state, or when both the match and the current type
	 * are enumeration types.
	 */
	private void substituteEnumType(TypedDeclaration source, ComplexType smClass) {
		Type target = (Type) getTarget(Iterators.filter(stmModelFor(smClass, source).eAllContents(),
				Declaration.class), source.getType());
		if (target != null && target instanceof Enumerator && _originTracing.originSource(target) instanceof Vertex
				|| target instanceof EnumerationType && source.getType() instanceof EnumerationType) {
			source.setTypeSpecifier(ObjectExtensions.operator_doubleArrow(tFactory.createTypeSpecifier(),
					ts -> ts.setType(target)));
		}
	}

	protected ComplexType _stmModelFor(ComplexType smClass, TypedDeclaration source) {
		// When the declaration's type has no state machine class, for example a plain enumeration,
		// the caller's `smClass` is used.
		ComplexType result = _statemachineClass.stateMachineClass(source.getType()) == null
				? smClass
				: _statemachineClass.stateMachineClass(source.getType());
		return result;
	}

	protected ComplexType _stmModelFor(ComplexType smClass, ArgumentExpression source) {
		// The narrowed search runs only when `smClass` has a feature that is a statechart type.
		// Otherwise control falls through to the fallback below.
		if (!IterableExtensions.isNullOrEmpty(IterableExtensions.filter(smClass.getFeatures(),
				it -> _statechart2TypeTransformation.isStatechartType(it)))) {
			// Takes the first nested `ComplexType` that meets three conditions: it is a statechart
			// type or state machine class, its first enumeration type has an enumerator matching
			// the referenced feature by `sameEnumeratorAs`, and it shares an origin source with
			// the referenced feature's container.
			ComplexType referredStm = IterableExtensions.head(IterableExtensions.filter(IterableExtensions.filter(
					IterableExtensions.filter(Iterables.filter(smClass.getFeatures(), ComplexType.class),
							it -> _statechart2TypeTransformation.isStatechartType(it)
									|| _statemachineClass.isStatemachineClass(it)),
					it -> IterableExtensions.exists(
							IterableExtensions.head(Iterables.filter(it.getFeatures(), EnumerationType.class))
									.getEnumerator(),
							e -> sameEnumeratorAs(e, _expressionExtensions.featureOrReference(source)))),
					it -> _originTracing.originSource(_expressionExtensions.featureOrReference(source).eContainer())
							== _originTracing.originSource(it)));
			if (referredStm != null) {
				return referredStm;
			}
		}
		// Fallback: uses the state machine class of the referenced feature, or `smClass` when
		// there is none.
		ComplexType result = _statemachineClass.stateMachineClass(_expressionExtensions.featureOrReference(source)) == null
				? smClass
				: _statemachineClass.stateMachineClass(_expressionExtensions.featureOrReference(source));

		return result;
	}

	protected Declaration _getTarget(Iterator<Declaration> content, Type source) {
		// `head` over a lazy filter stops at the first matching declaration and returns null when
		// none matches. Nested lookups therefore run only for the declarations visited before a
		// match.
		return IteratorExtensions.head(IteratorExtensions.filter(content, decl -> {
			if (decl instanceof ComplexType) {
				// nested lookup; its result is not used for the match below
				getTarget(Iterators.filter(((ComplexType) decl).eAllContents(), Declaration.class), source);
			}
			// Match rule: the declaration must have an origin, and both sides must trace back to
			// the identical origin source object.
			return _originTracing.origin(decl) != null && source != null
					&& _originTracing.originSource(decl) == _originTracing.originSource(source);
		}));
	}

	protected Declaration _getTarget(Iterator<Declaration> content, ArgumentExpression source) {
		return IteratorExtensions.head(IteratorExtensions.filter(content, decl -> {
			if (decl instanceof ComplexType) {
				// nested lookup; its result is not used for the match below
				getTarget(Iterators.filter(((ComplexType) decl).eAllContents(), Declaration.class), source);
			}
			// Matches by identical origin source or by enumerator equivalence. A reference whose
			// feature is null never matches.
			return _originTracing.origin(decl) != null && _expressionExtensions.featureOrReference(source) != null
					&& ((_originTracing.originSource(decl)
							== _originTracing.originSource(_expressionExtensions.featureOrReference(source)))
							|| sameEnumeratorAs(decl, _expressionExtensions.featureOrReference(source)));
		}));
	}

	/**
	 * Example: a target enumerator named "A" whose origin is an enumerator named "B", checked
	 * against a source named "B", returns true. The names differ, so the method recurses on the
	 * origin, whose name then equals the source's.
	 */
	protected boolean sameEnumeratorAs(EObject target, EObject source) {
		if (target instanceof NamedElement && target instanceof Enumerator && source instanceof NamedElement
				&& source instanceof Enumerator) {
			if (Objects.equals(((NamedElement) target).getName(), ((NamedElement) source).getName())) {
				return true;
			}
			// Walks the target's origin chain while each origin is an enumerator, comparing names
			// at every step. When the chain reaches a non-enumerator, the result is false.
			if (_originTracing.origin(target) instanceof Enumerator) {
				return sameEnumeratorAs((Enumerator) _originTracing.origin(target), source);
			}
			return false;
		}

		// Any pair where either side is not a named enumerator is never considered equivalent.
		return false;
	}

	/** Dispatches to the {@code _stmModelFor} variant matching the runtime type of {@code source}. */
	@XbaseGenerated
	protected ComplexType stmModelFor(ComplexType smClass, EObject source) {
		if (source instanceof TypedDeclaration) {
			return _stmModelFor(smClass, (TypedDeclaration) source);
		}
		if (source instanceof ArgumentExpression) {
			return _stmModelFor(smClass, (ArgumentExpression) source);
		}
		// Any other source type, such as a bare `Type` or a non-typed `Declaration`, makes the
		// dispatch throw.
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[]{smClass, source}).toString());
	}

	/** Dispatches to the {@code _getTarget} variant matching the runtime type of {@code source}. */
	@XbaseGenerated
	protected Declaration getTarget(Iterator<Declaration> content, EObject source) {
		// `Type` is tested before `ArgumentExpression`, so an object that is both takes the
		// type-based lookup.
		if (source instanceof Type) {
			return _getTarget(content, (Type) source);
		}
		if (source instanceof ArgumentExpression) {
			return _getTarget(content, (ArgumentExpression) source);
		}
		// Sources of any other kind fail fast instead of returning null.
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[]{content, source}).toString());
	}

}
