/*
 * Declares C# events for the out-properties of a statechart and of the statecharts it references.
 * For each out-property found in an element tree, a Part named after the property plus "Changed"
 * and typed by a shared EventHandler type is added to the scope class of that property's scope. A
 * PropertyChangedEventArgs class that carries an object-typed NewValue is also added to that scope
 * class. The Parts, EventHandler, PropertyChangedEventArgs and NewValue are created through
 * HashMap caches on this singleton, one Part per declaration and one instance of each of the
 * others. Each object enters its cache before its init runs, so initEventHandler can call
 * _propertyChangedEventArgs, which in turn pulls in _newValue.
 */
package com.garvolio.create.statechart.generator.csharp.transformation;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.concepts.InternallyDefinedTypeAnnotation;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.model.bindings.OutProperty;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineNaming;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypedDeclaration;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@Singleton
@SuppressWarnings("all")
public class OutPropertyEventHandler {
	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	@Extension
	protected OriginTracing _originTracing;

	@Inject
	@Extension
	protected InternallyDefinedTypeAnnotation _internallyDefinedTypeAnnotation;

	@Inject
	@Extension
	protected OutProperty _outProperty;

	@Inject
	@Extension
	protected CsharpTypeBuilder _csharpTypeBuilder;

	@Inject
	@Extension
	protected NamedInterfaceClasses _namedInterfaceClasses;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected GeneratorAssignment _generatorAssignment;

	@Inject
	@Extension
	protected IVariableCode _iVariableCode;

	@Inject
	@Extension
	protected CsharpClass _csharpClass;

	@Inject
	@Extension
	protected CsharpStatemachineNaming _csharpStatemachineNaming;

	@Inject
	@Extension
	protected StatechartUtil _statechartUtil;

	/**
	 * EMF factory used to create the TypeSpecifiers that link the event Part to EventHandler and
	 * the supertype links.
	 */
	@Extension
	protected TypesFactory tFactory = TypesFactory.eINSTANCE;

	/**
	 * Declare event(s) for out-properties.
	 * 
	 * For an out-property, let's say X, of the current statechart or of a referenced statechart we declare the event
	 * XChanged.
	 */
	public void definePropertyChangedEvent(final EObject element) {
		{
			// The element's own contents are handled first, then those of each statechart it
			// references.
			final TreeIterator<EObject> content = element.eAllContents();
			this.forOutProperty(content);
		}
		final Consumer<Statechart> _function = (Statechart it) -> {
			final TreeIterator<EObject> content = it.eAllContents();
			this.forOutProperty(content);
		};
		this._statechartUtil.referencedStatecharts(element).forEach(_function);
	}

	/**
	 * Processes every out-property reachable through the given iterator, adding its event Part and
	 * the event args class to its scope class.
	 */
	protected void forOutProperty(final TreeIterator<EObject> content) {
		final Functions.Function1<Property, Boolean> _function = (Property it) -> {
			return Boolean.valueOf(this._outProperty.isOutProperty(it));
		};
		final Consumer<Property> _function_1 = (Property it) -> {
			// The Part is cached per property, so a property reached twice yields the same Part
			// object.
			Part _propertyEventDefinition = this.propertyEventDefinition(it);
			final Procedures.Procedure1<Part> _function_2 = (Part it_1) -> {
				// The target class is the scope class of the property's scope, taken from
				// NamedInterfaceClasses.
				EList<Declaration> _features = this._namedInterfaceClasses.scopeClass(this._sExecExtensions.scope(it)).getFeatures();
				_features.add(it_1);
			};
			ObjectExtensions.<Part>operator_doubleArrow(_propertyEventDefinition, _function_2);
			// The cached PropertyChangedEventArgs goes to the first scope class; every other scope
			// class gets its own copy once, as moving it would leave the first without it.
			EList<Declaration> _features = this._namedInterfaceClasses.scopeClass(this._sExecExtensions.scope(it)).getFeatures();
			ComplexType _propertyChangedEventArgs = this._propertyChangedEventArgs();
			// Example: the first scope class gets the cached class; a second scope class sees a
			// non-null eContainer and gets a copy; a second property in the same scope finds the
			// name present and adds nothing.
			if (!IterableExtensions.exists(_features, (Declaration d) -> Objects.equals(d.getName(), _propertyChangedEventArgs.getName()))) {
				_features.add(_propertyChangedEventArgs.eContainer() == null ? _propertyChangedEventArgs : this.copyOfPropertyChangedEventArgs());
			}
		};
		// toList collects all matching properties before any is processed, so additions to the
		// scope classes happen after the tree walk ends.
		IteratorExtensions.<Property>toList(
				IteratorExtensions.<Property>filter(Iterators.<Property>filter(content, Property.class), _function)).forEach(_function_1);
	}

	/**
	 * Keyed by a one-element list holding the declaration, so each declaration gets its own Part.
	 */
	private final HashMap<ArrayList<?>, Part> propertyEventDefinitionCache = CollectionLiterals.<ArrayList<?>, Part>newHashMap();

	public Part propertyEventDefinition(final TypedDeclaration e) {
		final ArrayList<?> __key = CollectionLiterals.<TypedDeclaration>newArrayList(e);
		final Part __value;
		synchronized (this.propertyEventDefinitionCache) {
			if (this.propertyEventDefinitionCache.containsKey(__key)) {
				return this.propertyEventDefinitionCache.get(__key);
			}
			String _name = e.getName();
			String _firstUpper = StringExtensions.toFirstUpper(_name);
			// Example: a property named "speed" gives the event name "SpeedChanged".
			final String __name = (_firstUpper + "Changed");
			Part _part = this._typeBuilder._part(__name);
			__value = _part;
			this.propertyEventDefinitionCache.put(__key,__value);
		}
		// Initialization runs outside the lock, after the Part is cached.
		initPropertyEventDefinition(__value, e);
		return __value;
	}

	/**
	 * Types the Part with the shared EventHandler, sets variableDeclarationCode as its declaration
	 * generator, and marks it as an internally defined, public, non-const, non-static C# event
	 * traced to the property.
	 */
	private void initPropertyEventDefinition(final Part it, final TypedDeclaration e) {
		TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it_1) -> {
			ComplexType _eventHandler = this._event_handler();
			it_1.setType(_eventHandler);
		};
		TypeSpecifier _operator_doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
		it.setTypeSpecifier(_operator_doubleArrow);
		final Functions.Function0<CharSequence> _function_1 = () -> {
			return this._iVariableCode.variableDeclarationCode(it);
		};
		this._generatorAssignment.generateDeclarationWith(it, _function_1);
		this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
		this._csharpTypeBuilder._event(it);
		this._originTracing.traceOrigin(it, e);
		this._typeBuilder._public(it);
		it.setConst(false);
		it.setStatic(false);
	}

	/**
	 * Keyed by an empty list, so a single PropertyChangedEventArgs class is held for this
	 * singleton.
	 */
	private final HashMap<ArrayList<?>, ComplexType> propertyChangedEventArgsCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();

	public ComplexType _propertyChangedEventArgs() {
		final ArrayList<?> __key = CollectionLiterals.<Object>newArrayList();
		final ComplexType __value;
		synchronized (this.propertyChangedEventArgsCache) {
			if (this.propertyChangedEventArgsCache.containsKey(__key)) {
				return this.propertyChangedEventArgsCache.get(__key);
			}
			ComplexType _csharpClass = this._csharpClass._csharpClass("PropertyChangedEventArgs");
			__value = _csharpClass;
			this.propertyChangedEventArgsCache.put(__key,__value);
		}
		// Runs after caching, because initPropertyChangedEventArgs is reached again from
		// initEventHandler through _propertyChangedEventArgs.
		initPropertyChangedEventArgs(__value);
		return __value;
	}

	/**
	 * Copies the cached class and wraps it again through _csharpClass, then reapplies the NewValue
	 * setup to the first Property of the copy.
	 */
	private ComplexType copyOfPropertyChangedEventArgs() {
		final ComplexType copy = this._csharpClass._csharpClass(this._typeBuilder.<ComplexType>copy(this._propertyChangedEventArgs()));
		this.initNewValue(IterableExtensions.<Property>head(Iterables.<Property>filter(copy.getFeatures(), Property.class)));
		return copy;
	}

	/**
	 * Marks the class as required, gives it a required EventArgs supertype, and adds the cached
	 * NewValue property.
	 */
	private void initPropertyChangedEventArgs(final ComplexType it) {
		this._csharpTypeBuilder._required(it);
		EList<TypeSpecifier> _superTypes = it.getSuperTypes();
		TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it_1) -> {
			final Procedures.Procedure1<ComplexType> _function_1 = (ComplexType it_2) -> {
				this._csharpTypeBuilder._required(it_2);
			};
			ComplexType _operator_doubleArrow = ObjectExtensions.<ComplexType>operator_doubleArrow(
					this._typeBuilder._complexType("EventArgs"), _function_1);
			it_1.setType(_operator_doubleArrow);
		};
		TypeSpecifier _operator_doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
		_superTypes.add(_operator_doubleArrow);
		EList<Declaration> _features = it.getFeatures();
		Property _newValue = this._newValue();
		_features.add(_newValue);
	}

	/**
	 * Keyed by an empty list, so one EventHandler type serves every event Part.
	 */
	private final HashMap<ArrayList<?>, ComplexType> eventHandlerCache = CollectionLiterals.<ArrayList<?>, ComplexType>newHashMap();

	public ComplexType _event_handler() {
		final ArrayList<?> __key = CollectionLiterals.<Object>newArrayList();
		final ComplexType __value;
		synchronized (this.eventHandlerCache) {
			if (this.eventHandlerCache.containsKey(__key)) {
				return this.eventHandlerCache.get(__key);
			}
			ComplexType _complexType = this._typeBuilder._complexType("EventHandler");
			__value = _complexType;
			this.eventHandlerCache.put(__key,__value);
		}
		initEventHandler(__value);
		return __value;
	}

	/**
	 * Marks EventHandler as nullable and links it to PropertyChangedEventArgs through a supertype
	 * specifier.
	 */
	private void initEventHandler(final ComplexType it) {
		this._csharpTypeBuilder._nullable(it);
		EList<TypeSpecifier> _superTypes = it.getSuperTypes();
		TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
		final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier it_1) -> {
			ComplexType _propertyChangedEventArgs = this._propertyChangedEventArgs();
			it_1.setType(_propertyChangedEventArgs);
		};
		TypeSpecifier _operator_doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
		_superTypes.add(_operator_doubleArrow);
	}

	/**
	 * Keyed by an empty list, so one NewValue property is built and reused.
	 */
	private final HashMap<ArrayList<?>, Property> newValueCache = CollectionLiterals.<ArrayList<?>, Property>newHashMap();

	public Property _newValue() {
		final ArrayList<?> __key = CollectionLiterals.<Object>newArrayList();
		final Property __value;
		synchronized (this.newValueCache) {
			if (this.newValueCache.containsKey(__key)) {
				return this.newValueCache.get(__key);
			}
			// NewValue is typed as the C# object type.
			Property _variable = this._typeBuilder._variable("NewValue", this._csharpTypeBuilder._object());
			__value = _variable;
			this.newValueCache.put(__key,__value);
		}
		initNewValue(__value);
		return __value;
	}

	/**
	 * Marks the property as required and sets its definition code to the getter/setter signature
	 * from CsharpStatemachineNaming.
	 */
	private void initNewValue(final Property it) {
		this._csharpTypeBuilder._required(it);
		final Functions.Function0<CharSequence> _function = () -> {
			return this._csharpStatemachineNaming.getterSetterSignature(it, true, true);
		};
		this._generatorAssignment.generateDefinitionWith(it, _function);
	}
}
