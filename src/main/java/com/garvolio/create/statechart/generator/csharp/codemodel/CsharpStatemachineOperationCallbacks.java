/*
 * Adds operation callback support to a generated C# type model for a statechart. operationCallback
 * is the entry point. For an ExecutionFlow it handles each scope that has operations. Otherwise it
 * handles the statechart type, every nested ComplexType with operations, and the first internal
 * scope with operations. Each target goes through declarationsForScope, which calls
 * ocbIfaceForScope to create and attach an "I…OperationCallback" interface, a callback field and a
 * SetOperationCallback setter, then adds one abstract operation per OperationDefinition via
 * defineOperation. Built operations and fields register code-producing lambdas with
 * GeneratorAssignment, so their C# text is produced when the generator runs them.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.concepts.Documentation;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpClass;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.codepattern.ClassCode;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.util.StatechartUtil;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.types.resource.Statechart2TypeTransformation;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Guice creates one shared instance; the class keeps no per-call state, only injected helpers and
 * the two name constants.
 */
@Singleton
public class CsharpStatemachineOperationCallbacks {
	
	/**
	 * Used as the suffix of every callback interface name, as the base of the setter name
	 * "SetOperationCallback" and its parameter "operationCallbackToRegister", and as the operation
	 * name that defineOperation renames.
	 */
	public static String OPERATION_CALLBACK_INTERFACE = "OperationCallback";
	/**
	 * Base field name: non-interface scopes get "internalOperationCallback", and colliding
	 * interfaces get "operationCallback_ID".
	 */
	public static String OPERATION_CALLBACK_VARIABLE = "operationCallback";
	
	/**
	 * EMF factories used directly to create TypeSpecifier, Parameter and BlockExpression objects
	 * that the builders do not create.
	 */
	@Extension protected TypesFactory tFactory = TypesFactory.eINSTANCE;
	@Extension protected ExpressionsFactory eFactory = ExpressionsFactory.eINSTANCE;
	
	@Inject @Extension protected StatemachineClass _statemachineClass;
	@Inject @Extension protected StatechartUtil _statechartUtil;
	@Inject @Extension protected CsharpNamedInterfaceClasses _csharpNamedInterfaceClasses;
	@Inject @Extension protected TypeBuilder _typeBuilder;
	@Inject @Extension protected Documentation _documentation;
	@Inject @Extension protected GeneratorAssignment _generatorAssignment;
	@Inject @Extension protected IVariableCode _iVariableCode;
	@Inject @Extension protected IMethodCode _iMethodCode;
	@Inject @Extension protected ClassCode _classCode;
	@Inject @Extension protected CsharpTypeBuilder _csharpTypeBuilder;
	@Inject @Extension protected ITypeSystem _iTypeSystem;
	@Inject @Extension protected OriginTracing _originTracing;
	@Inject @Extension protected ExpressionBuilder _expressionBuilder;
	@Inject @Extension protected CsharpClass _csharpClass;
	@Inject @Extension protected Statechart2TypeTransformation _statechart2TypeTransformation;
	
	/**
	 * Takes different paths by the kind of stmType: an ExecutionFlow's scopes are handled one by
	 * one, while any other ComplexType is treated as a single statechart whose nested types and
	 * internal scope are handled separately.
	 */
	public void operationCallback(ComplexType stmType, ComplexType implClass) {
		if (stmType instanceof ExecutionFlow) {
			
			// Keeps only scopes with at least one OperationDefinition among their members, so
			// scopes without operations get no callback interface, field or setter.
			Functions.Function1<Scope, Boolean> hasOperations = (Scope it) -> {
				boolean _isNullOrEmpty = IterableExtensions.<OperationDefinition>isNullOrEmpty(Iterables
						.<OperationDefinition>filter(it.getMembers(), OperationDefinition.class));
				return (!_isNullOrEmpty);
			};
			
			Consumer<Scope> declareForScope = (Scope scopeType) -> {
				ComplexType scopeIface = null;
				ComplexType _namedInterface = _csharpNamedInterfaceClasses.namedInterface(scopeType);
				// A scope with no named interface class puts its declarations straight into
				// implClass; otherwise a named interface class is created for it and receives
				// them.
				boolean _tripleEquals = (_namedInterface == null);
				if (_tripleEquals) {
					scopeIface = implClass;
				} else {
					scopeIface = _csharpNamedInterfaceClasses.createNamedInterfaceClass(scopeType);
				}
				this.declarationsForScope(scopeType, scopeIface);
			};
			IterableExtensions.filter(((ExecutionFlow) stmType).getScopes(), hasOperations).forEach(declareForScope);
		} else {
			// single statechart
			this.declarationsForScope(stmType, implClass);
			// add operation callbacks for all contained types that have operation definitions
			Functions.Function1<ComplexType, Boolean> hasOperationFeatures = (ComplexType it) -> {
				boolean _isNullOrEmpty = IterableExtensions.<OperationDefinition>isNullOrEmpty(Iterables
						.<OperationDefinition>filter(it.getFeatures(), OperationDefinition.class));
				return (!_isNullOrEmpty);
			};
			
			Procedures.Procedure1<ComplexType> declareForType = (ComplexType scopeType) -> {
				this.toScopeIface(scopeType, implClass);
			};
			// Walks every descendant of stmType at any depth. Each ComplexType with an
			// OperationDefinition feature is matched to its counterpart inside implClass by
			// toScopeIface.
			IteratorExtensions
					.forEach(IteratorExtensions.filter(Iterators.filter(stmType.eAllContents(), ComplexType.class),
							hasOperationFeatures), declareForType);
			
			// process internal scope
			final Iterable<InternalScope> internalScopes = Iterables.filter(
					this._statechartUtil.getOriginStatechart(stmType).getScopes(), InternalScope.class);
			// Stays null only when internalScopes is null; Iterables.filter itself returns a lazy
			// view.
			Iterable<InternalScope> filtered = null;
			if (internalScopes != null) {
				final Functions.Function1<InternalScope, Boolean> _function_5 = (InternalScope it) -> {
					boolean _isNullOrEmpty = IterableExtensions.<OperationDefinition>isNullOrEmpty(
							Iterables.<OperationDefinition>filter(it.getMembers(), OperationDefinition.class));
					return (!_isNullOrEmpty);
				};
				filtered = IterableExtensions.<InternalScope>filter(internalScopes, _function_5);
			}
			// Only the first internal scope with operations gets callbacks; any later ones with
			// operations are ignored.
			final InternalScope head = IterableExtensions.<InternalScope>head(filtered);
			if (head != null) {
				this.declarationsForScope(head, implClass);
			}
		}
	}
	
	/**
	 * Creates a corresponding implementation in the implClass for the given scopeType by creating an operation callback
	 * interface and variable.
	 */
	protected void toScopeIface(final NamedElement scopeType, final ComplexType implClass) {
		// Matches a type in implClass whose origin, or the origin of its origin, equals the origin
		// of scopeType. This covers types traced through one or two transformation steps.
		final Functions.Function1<ComplexType, Boolean> _function = (ComplexType it) -> {
			return ((this._originTracing.origin(it) == this._originTracing.origin(scopeType))
					|| ((this._originTracing.origin(it) != null)
							&& (this._originTracing.origin((EObject) this._originTracing.origin(it)) == this._originTracing
									.origin(scopeType))));
		};
		// Takes the first matching descendant of implClass in eAllContents order, so only one
		// counterpart receives the callback declarations.
		final ComplexType scopeIface = IteratorExtensions.<ComplexType>head(
				IteratorExtensions.<ComplexType>filter(Iterators.<ComplexType>filter(implClass.eAllContents(), ComplexType.class), _function));
		this.declarationsForScope(scopeType, scopeIface);
	}
	
	/**
	 * Creates the callback interface and its field and setter first, then fills the interface with
	 * one abstract operation per OperationDefinition, in the order they appear.
	 */
	protected void declarationsForScope(final EObject scopeType, final ComplexType scopeIface) {
		final ComplexType ocbIface = this.ocbIfaceForScope(scopeType, scopeIface);
		List<? extends EObject> contentList = null;
		// A Scope lists its operations as members. Any other element uses eContents, which holds
		// only direct children, so operations of nested types are not pulled in here.
		if ((scopeType instanceof Scope)) {
			contentList = ((Scope) scopeType).getMembers();
		} else {
			// Non-Scope elements hold their own operations directly; nested types get their own
			// callback interfaces.
			contentList = scopeType.eContents();
		}
		
		final Consumer<OperationDefinition> _function = (OperationDefinition d) -> {
			EList<Declaration> _features = ocbIface.getFeatures();
			Operation _defineOperation = this.defineOperation(d);
			_features.add(_defineOperation);
		};
		Iterables.<OperationDefinition>filter(contentList, OperationDefinition.class).forEach(_function);
	}
	
	/**
	 * Decides where the new interface lives, then adds the field and setter to scopeIface and
	 * returns the interface for the caller to fill.
	 */
	protected ComplexType ocbIfaceForScope(final EObject scopeType, final ComplexType scopeIface) {
		// ocbIface
		final ComplexType ocbIface = this.defineOperationCallbackInterface(scopeType);
		// True only for a NamedElement with a non-empty name; anything unnamed keeps everything
		// inside scopeIface.
		Boolean _and = false;
		if (!(scopeType instanceof NamedElement)) {
			_and = false;
		} else {
			boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(((NamedElement) scopeType).getName());
			boolean _not = (!_isNullOrEmpty);
			_and = (true && _not);
		}
		if (_and) {
			// When scopeIface is the scope type itself, the interface nests directly inside it.
			// Otherwise it goes into a named interface class, looked up either from the scope or
			// from the Scope that scopeIface was traced from.
			if (scopeIface == scopeType) {
				EList<Declaration> _features = scopeIface.getFeatures();
				_features.add(ocbIface);
			} else {
				// add named ifaces :-(
				ComplexType namedIface = null;
				if ((scopeType instanceof Scope)) {
					namedIface = this._csharpNamedInterfaceClasses.namedInterface(((Scope) scopeType));
				} else {
					Object _origin = this._originTracing.origin(scopeIface);
					namedIface = this._csharpNamedInterfaceClasses.namedInterface(((Scope) _origin));
				}
				EList<Declaration> _features_1 = namedIface.getFeatures();
				_features_1.add(ocbIface);
			}
		} else {
			// Unnamed scopes and non-NamedElement types place the interface next to the field and
			// setter in scopeIface.
			EList<Declaration> _features = scopeIface.getFeatures();
			_features.add(ocbIface);
		}
		
		// ocbVar
		Part ocbVar = this.defineOperationCallbackVariable(this.ocbVarName(scopeType), ocbIface);
		// Callback fields of named elements are public; for unnamed ones the field is private and
		// reachable only through the setter.
		if (((scopeType instanceof NamedElement)
				&& (!StringExtensions.isNullOrEmpty(((NamedElement) scopeType).getName())))) {
			EList<Declaration> _features = scopeIface.getFeatures();
			
			final Procedures.Procedure1<Part> _function = (Part it) -> {
				this._typeBuilder._public(it);
			};
			Part _doubleArrow = ObjectExtensions.<Part>operator_doubleArrow(ocbVar, _function);
			_features.add(_doubleArrow);
		} else {
			EList<Declaration> _features_1 = scopeIface.getFeatures();
			
			final Procedures.Procedure1<Part> _function_1 = (Part it) -> {
				this._typeBuilder._private(it);
			};
			Part _doubleArrow_1 = ObjectExtensions.<Part>operator_doubleArrow(ocbVar, _function_1);
			_features_1.add(_doubleArrow_1);
		}
		
		// method to set ocb
		EList<Declaration> _features_2 = scopeIface.getFeatures();
		final Operation setter = this.defineOperationCallbackSetter(ocbVar, ocbIface);
		_features_2.add(setter);
		
		return ocbIface;
	}
	
	/**
	 * Builds an abstract public instance operation that mirrors one OperationDefinition. Its name,
	 * return type and parameters come from the definition, and it is traced back to the
	 * definition.
	 */
	public Operation defineOperation(final OperationDefinition od) {
		String name = null;
		final String odName = od.getName();
		// An operation named exactly "OperationCallback" becomes "OperationCallback_"; every other
		// name is kept as is.
		final boolean isCallbackName = Objects.equals(odName, OPERATION_CALLBACK_INTERFACE);
		if (isCallbackName) {
			String _name = od.getName();
			name = (_name + "_");
		} else {
			name = od.getName();
		}
		
		TypeSpecifier typeSpec = null;
		Type _type = od.getType();
		final boolean isNullType = (_type == null);
		// A definition without a type becomes a void operation.
		if (isNullType) {
			TypeSpecifier _createTypeSpecifier = this.tFactory.createTypeSpecifier();
			final Procedures.Procedure1<TypeSpecifier> _function = (TypeSpecifier ts) -> {
				Type _type_1 = this._iTypeSystem.getType("void");
				ts.setType(_type_1);
			};
			typeSpec = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(_createTypeSpecifier, _function);
		} else {
			// Copies the specifier, because adding the original to the new operation would move it
			// out of the definition under EMF containment.
			typeSpec = this._typeBuilder.copy(od.getTypeSpecifier());
		}
		
		final Operation __op = this._typeBuilder._op(name, typeSpec);
		
		final Procedures.Procedure1<Operation> _function_1 = (Operation op) -> {
			boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(od.getParameters());
			boolean _not = (!_isNullOrEmpty);
			if (_not) {
				EList<Parameter> _parameters = od.getParameters();
				
				// Each parameter is copied, traced to its source parameter and appended in the
				// original order.
				final Consumer<Parameter> _function_2 = (Parameter odParam) -> {
					EList<Parameter> _parameters_1 = op.getParameters();
					
					final Parameter _create = this._typeBuilder.copy(odParam);
					
					final Procedures.Procedure1<Parameter> _function_3 = (Parameter p) -> {
						this._originTracing.traceOrigin(p, odParam);
					};
					Parameter _doubleArrow = ObjectExtensions.<Parameter>operator_doubleArrow(_create, _function_3);
					_parameters_1.add(_doubleArrow);
				};
				_parameters.forEach(_function_2);
			}
			this._originTracing.traceOrigin(op, od);
			this._typeBuilder._public(op);
			// Marked abstract, so only the method declaration code is generated, with no body.
			this._csharpTypeBuilder._abstract(op);
			op.setStatic(false);
			
			final Functions.Function0<CharSequence> _function_3 = () -> {
				return this._iMethodCode.methodDeclarationCode(op);
			};
			this._generatorAssignment.generateDefinitionWith(op, _function_3);
		};
		return ObjectExtensions.<Operation>operator_doubleArrow(__op, _function_1);
	}
	
	/**
	 * Builds "SetOperationCallback(operationCallbackToRegister)", whose body is the single
	 * assignment ocbVar = operationCallbackToRegister, and registers its full definition code.
	 */
	public Operation defineOperationCallbackSetter(final Part ocbVar, final ComplexType ocbClass) {
		final Operation __op = this._typeBuilder._op(("Set" + OPERATION_CALLBACK_INTERFACE),
				this._iTypeSystem.getType("void"));
		
		final Procedures.Procedure1<Operation> _function = (Operation op) -> {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("Function to set the operation callback for ");
			String _name = ocbClass.getName();
			_builder.append(_name);
			EObject _eContainer = ocbClass.eContainer();
			ComplexType _stateMachineClass = this._statemachineClass.stateMachineClass(ocbClass);
			// The doc names the enclosing interface only when ocbClass is not directly inside the
			// state machine class, e.g. "Function to set the operation callback for
			// IOperationCallback in interface 'Sensor'." Otherwise it ends right after the class
			// name.
			boolean _tripleNotEquals = (_eContainer != _stateMachineClass);
			if (_tripleNotEquals) {
				_builder.append(" in interface \'");
				EObject _eContainer_1 = ocbClass.eContainer();
				// The container is cast to NamedElement to read its name, so any container other
				// than the state machine class is expected to be named.
				String _name_1 = ((NamedElement) _eContainer_1).getName();
				_builder.append(_name_1);
				_builder.append("\'");
			}
			_builder.append(".");
			this._documentation.documentation(op, _builder.toString());
			final Parameter createdParam = this.tFactory.createParameter();
			final Procedures.Procedure1<Parameter> _function_1 = (Parameter param) -> {
				param.setName((StringExtensions.toFirstLower(OPERATION_CALLBACK_INTERFACE) + "ToRegister"));
				final TypeSpecifier createdTs = this.tFactory.createTypeSpecifier();
				final Procedures.Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier ts) -> {
					ts.setType(ocbClass);
				};
				TypeSpecifier _doubleArrow = ObjectExtensions.<TypeSpecifier>operator_doubleArrow(createdTs, _function_2);
				param.setTypeSpecifier(_doubleArrow);
			};
			final Parameter param = ObjectExtensions.<Parameter>operator_doubleArrow(createdParam, _function_1);
			EList<Parameter> _parameters = op.getParameters();
			_parameters.add(param);
			this._typeBuilder._public(op);
			op.setStatic(false);
			// The body is a block holding one assignment from the parameter reference to the field
			// reference, both built without index arguments.
			BlockExpression _createBlockExpression = this.eFactory.createBlockExpression();
			final Procedures.Procedure1<BlockExpression> _function_2 = (BlockExpression block) -> {
				EList<Expression> _expressions = block.getExpressions();
				
				final AssignmentExpression _assignment = this._expressionBuilder._assignment(
						this._expressionBuilder._ref(ocbVar, new Expression[] {}),
						this._expressionBuilder._ref(param, new Expression[] {}));
				_expressions.add(_assignment);
			};
			final BlockExpression block = ObjectExtensions.<BlockExpression>operator_doubleArrow(_createBlockExpression,
					_function_2);
			op.setImplementation(block);
			
			final Functions.Function0<CharSequence> _function_3 = () -> {
				return this._iMethodCode.methodDefinitionCode(op);
			};
			this._generatorAssignment.generateDefinitionWith(op, _function_3);
		};
		return ObjectExtensions.<Operation>operator_doubleArrow(__op, _function);
	}
	
	/**
	 * Yields "IOperationCallback" for NamedElements and "IInternalOperationCallback" for anything
	 * else.
	 */
	public ComplexType defineOperationCallbackInterface(final EObject interfaceType) {
		String namingPrefix = operationCallbackInterfaceNaming(interfaceType);
		String name = namingPrefix + OPERATION_CALLBACK_INTERFACE;
		return this._csharpClass._csharpInterface(name);
	}
	
	public String operationCallbackInterfaceNaming(final EObject interfaceType) {
		String result = null;
		if (!(interfaceType instanceof NamedElement)) {
			result = "IInternal";
		} else {
			result = "I";
		}
		return result;
	}
	
	/**
	 * Scopes that are not InterfaceScopes, such as an InternalScope, get
	 * "internalOperationCallback". Other elements are checked with isNameCollided:
	 * "operationCallback_ID" if it reports a collision, else "operationCallback".
	 */
	public String ocbVarName(final EObject interfaceType) {
		String result = null;
		if (((interfaceType instanceof Scope) && (!(interfaceType instanceof InterfaceScope)))) {
			String _firstUpper = StringExtensions.toFirstUpper(OPERATION_CALLBACK_VARIABLE);
			String _plus = ("internal" + _firstUpper);
			result = _plus;
		} else {
			String name = null;
			final boolean isCollided = this.isNameCollided(interfaceType);
			if (isCollided) {
				String _plus_1 = (OPERATION_CALLBACK_VARIABLE + "_ID");
				name = _plus_1;
			} else {
				name = OPERATION_CALLBACK_VARIABLE;
			}
			
			result = name;
		}
		
		return result;
	}
	
	/**
	 * A ComplexType collides only when it is named exactly "OperationCallback" and the
	 * transformation does not mark it as a named interface.
	 */
	protected boolean _isNameCollided(final ComplexType interfaceType) {
		boolean _and = false;
		boolean _equals = Objects.equals(interfaceType.getName(), OPERATION_CALLBACK_INTERFACE);
		if (!_equals) {
			_and = false;
		} else {
			boolean _isNamedIface = this._statechart2TypeTransformation.isNamedIface(interfaceType);
			boolean _not = (!_isNamedIface);
			_and = (_equals && _not);
		}
		if (_and) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any interface scope with a non-empty name counts as colliding, so a scope named "Sensor"
	 * gets the field "operationCallback_ID", while an unnamed one gets "operationCallback".
	 */
	protected boolean _isNameCollided(final InterfaceScope interfaceType) {
		boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(interfaceType.getName());
		return (!_isNullOrEmpty);
	}
	
	/**
	 * Creates a field typed by the callback interface, marks it required and user-declared, and
	 * registers its variable declaration code with the generator.
	 */
	public Part defineOperationCallbackVariable(final String ocbVarName, final ComplexType ocbClass) {
		Part _part = this._typeBuilder._part(ocbVarName, ocbClass);
		final Procedures.Procedure1<Part> _function = (Part it) -> {
			this._csharpTypeBuilder._required(it);
			this._csharpTypeBuilder._user_declared(it);
			this._generatorAssignment.generateDeclarationWith(it, () -> {
				return this._iVariableCode.variableDeclarationCode(it);
			});
		};
		return ObjectExtensions.<Part>operator_doubleArrow(_part, _function);
	}
	
	@XbaseGenerated
	public boolean isNameCollided(final EObject interfaceType) {
		if (interfaceType instanceof ComplexType) {
			return _isNameCollided((ComplexType) interfaceType);
		} else if (interfaceType instanceof InterfaceScope) {
			return _isNameCollided((InterfaceScope) interfaceType);
		} else {
			throw new IllegalArgumentException(
					"Unhandled parameter types: " + Arrays.<Object>asList(interfaceType).toString());
		}
	}
}
