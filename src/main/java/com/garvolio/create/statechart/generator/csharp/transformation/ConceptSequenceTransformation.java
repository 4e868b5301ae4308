/*
 * Rewrites concept references inside an operation body for a target C# type. In a first pass, each
 * ArgumentExpression that refers to a feature named "@nextEvent" is replaced with a call to the
 * first operation of the target that is named GetNextEvent. In a second pass, references named
 * traceSubCycleStart or traceSubCycleEnd become references to a single cached "trace" Part when
 * the entry enables generic tracing. Otherwise they are collected and removed from the body's
 * block, unless the operation is a Method. Both passes walk the operation's full contents in this
 * order, and the trace Part is shared through a cache on this singleton.
 */
package com.garvolio.create.statechart.generator.csharp.transformation;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpEventQueueImplementation;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@Singleton
@SuppressWarnings("all")
public class ConceptSequenceTransformation {
	@Inject
	@Extension
	protected ExpressionBuilder _expressionBuilder;

	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected ExpressionExtensions _expressionExtensions;

	@Inject
	@Extension
	protected EventQueueExtension _eventQueueExtension;

	@Inject
	@Extension
	protected CsharpEventQueueImplementation _csharpEventQueueImplementation;

	@Inject
	@Extension
	protected SubMachine _subMachine;

	/**
	 * Generator entry whose tracingGeneric flag decides, for each trace reference, whether it is
	 * replaced or dropped.
	 */
	@Inject
	protected GeneratorEntry entry;

	@Inject
	@Extension
	protected CsharpGenmodelEntries _csharpGenmodelEntries;

	@Inject
	@Extension
	protected OriginTracing _originTracing;

	/**
	 * Replaces '@nextEvent' references with a call to the target's GetNextEvent operation. Sub cycle trace references
	 * are replaced by the trace part when generic tracing is enabled and removed otherwise.
	 */
	public Operation transformConcepts(final Operation operation, final ComplexType target) {
		final Functions.Function1<ArgumentExpression, Boolean> _function = (ArgumentExpression it) -> {
			// Every ArgumentExpression in the operation must resolve to a NamedElement, or this
			// cast fails.
			NamedElement _featureOrReference = (NamedElement) this._expressionExtensions.featureOrReference(it);
			String _name = _featureOrReference.getName();
			return Boolean.valueOf(Objects.equals(_name, "@nextEvent"));
		};
		final Procedures.Procedure1<ArgumentExpression> _function_1 = (ArgumentExpression it) -> {
			final Functions.Function1<Operation, Boolean> _function_2 = (Operation it_1) -> {
				String _name = it_1.getName();
				return Boolean.valueOf(Objects.equals(_name, "GetNextEvent"));
			};
			// head takes the first matching operation; if the target declares several named
			// GetNextEvent, the others are ignored.
			EcoreUtil.replace(it, this._expressionBuilder._call(IterableExtensions.<Operation>head(
					IterableExtensions.<Operation>filter(Iterables.<Operation>filter(target.getFeatures(), Operation.class), _function_2))));
		};
		IteratorExtensions.<ArgumentExpression>forEach(
				IteratorExtensions.<ArgumentExpression>filter(Iterators.<ArgumentExpression>filter(operation.eAllContents(), ArgumentExpression.class), _function),
				_function_1);
		// Collects the trace references to drop when generic tracing is off; they are removed only
		// after the walk.
		final HashSet<ArgumentExpression> traceExprToRemove = CollectionLiterals.<ArgumentExpression>newHashSet();
		final Functions.Function1<ArgumentExpression, Boolean> _function_2 = (ArgumentExpression it) -> {
			boolean _or = (Objects.equals(((NamedElement) this._expressionExtensions.featureOrReference(it)).getName(), "traceSubCycleStart")
					|| Objects.equals(((NamedElement) this._expressionExtensions.featureOrReference(it)).getName(), "traceSubCycleEnd"));
			return Boolean.valueOf(_or);
		};
		final Procedures.Procedure1<ArgumentExpression> _function_3 = (ArgumentExpression it) -> {
			// The flag is read again for each matching expression, so all of them within one call
			// take the same branch.
			boolean _tracingGeneric = this._csharpGenmodelEntries.tracingGeneric(this.entry);
			if (_tracingGeneric) {
				// The referenced feature is cast to a Sequence, and its first step serves as the
				// origin for the trace Part.
				final Sequence traceSequence = (Sequence) this._expressionExtensions.featureOrReference(it);
				final Step traceRunCycle = IterableExtensions.<Step>head(traceSequence.getSteps());
				// Builds an origin chain: the first step is traced back to the target's origin,
				// and the trace Part is then traced to that step.
				this._originTracing.traceOrigin(traceRunCycle, this._originTracing.origin(target));
				Part _tracePart = this._tracePart();
				final Procedures.Procedure1<Part> _function_4 = (Part it_1) -> {
					this._originTracing.traceOrigin(it_1, traceRunCycle);
				};
				// _tracePart returns the same cached Part on every call, so all replaced
				// references point to one Part.
				final Part tracePart = ObjectExtensions.<Part>operator_doubleArrow(_tracePart, _function_4);
				EcoreUtil.replace(it, this._expressionBuilder._ref(tracePart));
			} else {
				traceExprToRemove.add(it);
			}
		};
		IteratorExtensions.<ArgumentExpression>forEach(
				IteratorExtensions.<ArgumentExpression>filter(Iterators.<ArgumentExpression>filter(operation.eAllContents(), ArgumentExpression.class), _function_2),
				_function_3);
		// Removal needs a non-empty set and an operation that is not a Method; for Methods, the
		// collected expressions stay in place.
		boolean _and = false;
		boolean _isNullOrEmpty = IterableExtensions.<ArgumentExpression>isNullOrEmpty(traceExprToRemove);
		if (_isNullOrEmpty) {
			_and = false;
		} else {
			_and = !(operation instanceof Method);
		}
		if (_and) {
			final Expression implementation = operation.getImplementation();
			// The implementation must be a BlockExpression here, or the cast fails.
			EList<Expression> _expressions = ((BlockExpression) implementation).getExpressions();
			// removeAll affects only entries that are direct expressions of this block.
			_expressions.removeAll(traceExprToRemove);
		}
		return operation;
	}

	/**
	 * Keyed by an empty list, so the map holds at most one trace Part for this singleton.
	 */
	private final HashMap<ArrayList<?>, Part> tracePartCache = CollectionLiterals.<ArrayList<?>, Part>newHashMap();

	/**
	 * The Part is put into the cache before initTracePart runs, so a call made during
	 * initialization gets the same instance.
	 */
	protected Part _tracePart() {
		final ArrayList<?> __key = CollectionLiterals.<Object>newArrayList();
		final Part __value;
		synchronized (this.tracePartCache) {
			if (this.tracePartCache.containsKey(__key)) {
				return this.tracePartCache.get(__key);
			}
			Part _part = this._typeBuilder._part("trace");
			__value = _part;
			this.tracePartCache.put(__key,__value);
		}
		initTracePart(__value);
		return __value;
	}

	/**
	 * Marks the part through TypeBuilder._trace.
	 */
	private void initTracePart(final Part it) {
		this._typeBuilder._trace(it);
	}
}
