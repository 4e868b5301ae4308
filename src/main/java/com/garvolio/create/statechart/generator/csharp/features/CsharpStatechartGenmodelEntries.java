/*
 * Reads generator model parameters for C# statechart generation, chiefly the base namespace. Both
 * getBaseNamespace variants take the string value of the base package parameter as a prefix,
 * falling back to an empty string, and join it with a statechart's namespace through the injected
 * StringHelper. The two-argument form first looks in the same GeneratorModel for the entry whose
 * element equals the given statechart, so that statechart uses its own entry's prefix when it has
 * one.
 */
package com.garvolio.create.statechart.generator.csharp.features;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.syvilia.sct.generator.core.extensions.StringHelper;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Accessor for the parameters of the GeneratorModel
 *
 */
public class CsharpStatechartGenmodelEntries extends CsharpGenmodelEntries {

	/**
	 * Provides dot, which joins the prefix and the namespace in both getBaseNamespace methods.
	 */
	@Inject
	@Extension
	private StringHelper stringHelper;

	/**
	 * Returns the base package name of the entry. The base package name is the prefix of the namespace of all
	 * generated statecharts.
	 */
	public String getBaseNamespace(GeneratorEntry entry) {
		String prefix = null;
		// getBasePackageParameter is inherited; a null parameter and a null string value both
		// leave the prefix empty.
		FeatureParameterValue parameter = getBasePackageParameter(entry);
		String stringValue = null;
		if (parameter != null)
			stringValue = parameter.getStringValue();
		if (stringValue != null)
			prefix = stringValue;
		else
			prefix = "";

		// When the entry's element is not a Statechart, namespace stays null and is passed to dot
		// as it is.
		Statechart statechart = getStatechart(entry);
		String namespace = null;
		if (statechart != null)
			namespace = statechart.getNamespace();
		return stringHelper.dot(prefix, namespace);
	}

	/**
	 * Returns the base namespace of the passed statechart, using the generator entry of that statechart if the model
	 * has one and the passed entry otherwise.
	 */
	public String getBaseNamespace(GeneratorEntry entry, Statechart sc) {
		// The entry must be contained in a GeneratorModel, because entryFor reads that model's
		// entries.
		GeneratorModel model = getModel(entry);
		GeneratorEntry scEntry = entryFor(model, sc);
		GeneratorEntry contextEntry = null;
		// Example: if sc has no entry of its own in the model, the prefix comes from the passed
		// entry's base package.
		if (scEntry != null)
			contextEntry = scEntry;
		else
			contextEntry = entry;

		String prefix = null;
		FeatureParameterValue parameter = getBasePackageParameter(contextEntry);
		String stringValue = null;
		if (parameter != null)
			stringValue = parameter.getStringValue();
		if (stringValue != null)
			prefix = stringValue;
		else
			prefix = "";

		// sc must be non-null here, because its namespace is read directly.
		return stringHelper.dot(prefix, sc.getNamespace());
	}

	private GeneratorModel getModel(GeneratorEntry entry) {
		return EcoreUtil2.getContainerOfType(entry, GeneratorModel.class);
	}

	private GeneratorEntry entryFor(GeneratorModel model, final EObject element) {
		final Functions.Function1<GeneratorEntry, Boolean> _function = (GeneratorEntry e) -> {
			// EcoreUtil.equals compares the element reference structurally, not by identity.
			return EcoreUtil.equals(e.getElementRef(), element);
		};
		// Returns null when no entry matches, which makes the caller fall back to the passed
		// entry.
		return IterableExtensions.findFirst(model.getEntries(), _function);
	}

	public Statechart getStatechart(GeneratorEntry entry) {
		Statechart statechart = null;
		EObject _elementRef = entry.getElementRef();
		// instanceof is false for a null reference, so an entry with no element also yields null.
		if (_elementRef instanceof Statechart) {
			EObject _elementRef_1 = entry.getElementRef();
			statechart = (Statechart) _elementRef_1;
		} else {
			statechart = null;
		}
		return statechart;
	}

}
