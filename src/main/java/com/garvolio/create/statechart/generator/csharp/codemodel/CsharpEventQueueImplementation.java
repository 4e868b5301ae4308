/*
 * Builds the event-queue members of a generated C# state machine class from an execution flow and
 * supplies call text that refers to them. defineEventQueueImplementation asks the EventQueue
 * concept what the flow needs and, for each yes, creates an operation or property, makes it
 * private or protected and appends it to the features of stateMachineClass(flow), so members land
 * in the order Enqueue, incoming queue, internal queue, GetNextEvent. Declaration and definition
 * text is not written at once but registered as functions with the GeneratorAssignment. enqueue
 * later finds the Enqueue operation again by name among those features, and activateNextEventCode
 * emits a call to the next-event method when the flow has one.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.concepts.Documentation;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpNaming;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpVisibility;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineClass;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.EventQueue;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

@SuppressWarnings("all")
public class CsharpEventQueueImplementation {

	/**
	 * Field names are shared between the created properties and the C# text, so each queue's
	 * declaration and its model property always carry the same name.
	 */
	public static final String INCOMING_EVENT_QUEUE_NAME = "incomingEventQueue";

	public static final String INTERNAL_EVENT_QUEUE_NAME = "internalEventQueue";

	public static final String GET_NEXT_EVENT_METHOD_NAME = "GetNextEvent";

	public static final String DISPATCH_EVENT_METHOD_NAME = "DispatchEvent";

	public static final String GET_TIME_EVENT_ID_METHOD_NAME = "GetTimeEventId";

	public static final String ENQUEUE_NAME = "Enqueue";

	@Inject
	@Extension
	protected EventQueue _eventQueue;

	@Inject
	@Extension
	protected EventQueueExtension _eventQueueExtension;

	@Inject
	@Extension
	protected TypeBuilder _typeBuilder;

	@Inject
	@Extension
	protected SExecExtensions _sExecExtensions;

	@Inject
	@Extension
	protected CsharpStatemachineNaming _csharpStatemachineNaming;

	@Inject
	@Extension
	protected CsharpNaming _csharpNaming;

	@Inject
	@Extension
	protected StatemachineClass _statemachineClass;

	@Inject
	@Extension
	protected NamedInterfaceClasses _namedInterfaceClasses;

	@Inject
	@Extension
	protected Documentation _documentation;

	@Inject
	@Extension
	protected GeneratorAssignment _generatorAssignment;

	@Inject
	@Extension
	protected IMethodCode _iMethodCode;

	@Inject
	@Extension
	protected Literals _literals;

	@Inject
	@Extension
	protected CsharpVisibility _csharpVisibility;

	/**
	 * Nothing is returned; every result is a side effect on the state machine class's feature list
	 * and on the generator assignments.
	 */
	public void defineEventQueueImplementation(final ExecutionFlow flow) {
		final boolean requiresEventQueue = this._eventQueue.requiresEventQueue(flow);
		if (requiresEventQueue) {
			// The Enqueue operation gets only a name, a type from _any() and private visibility
			// here; no definition text is registered for it in this method.
			final Operation enqueueOperation = this._typeBuilder._op(CsharpEventQueueImplementation.ENQUEUE_NAME, 
				this._typeBuilder._any());
			final Procedures.Procedure1<Operation> _function = (Operation it) -> {
				this._typeBuilder._private(it);
				// stateMachineClass(flow) is looked up again in each lambda, and every member is
				// appended to that class's feature list.
				final EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
				_features.add(it);
			};
			// Xtend's double-arrow operator passes the new operation to the lambda and returns it,
			// so the lambda is where it is configured and attached.
			ObjectExtensions.<Operation>operator_doubleArrow(enqueueOperation, _function);
		}
		final boolean requiresIncomingEventQueue = this._eventQueue.requiresIncomingEventQueue(flow);
		if (requiresIncomingEventQueue) {
			final Property incomingVariable = this._typeBuilder 
				._variable(CsharpEventQueueImplementation.INCOMING_EVENT_QUEUE_NAME, this._typeBuilder._any());
			final Procedures.Procedure1<Property> _function_1 = (Property it) -> {
				this._typeBuilder._private(it);
				final EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
				_features.add(it);
				// The declaration is produced lazily, giving a line such as "private
				// Queue<Delegate> incomingEventQueue = new Queue<Delegate>();".
				final Functions.Function0<CharSequence> _function_2 = () -> {
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("private Queue<Delegate> ");
					_builder.append(CsharpEventQueueImplementation.INCOMING_EVENT_QUEUE_NAME);
					_builder.append(" = new Queue<Delegate>();");
					return _builder.toString();
				};
				this._generatorAssignment.generateDeclarationWith(it, _function_2);
			};
			ObjectExtensions.<Property>operator_doubleArrow(incomingVariable, _function_1);
		}
		final boolean requiresInternalEventQueue = this._eventQueue.requiresInternalEventQueue(flow);
		if (requiresInternalEventQueue) {
			final Property internalVariable = this._typeBuilder 
				._variable(CsharpEventQueueImplementation.INTERNAL_EVENT_QUEUE_NAME, this._typeBuilder._any());
			final Procedures.Procedure1<Property> _function_3 = (Property it) -> {
				this._typeBuilder._private(it);
				final EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
				_features.add(it);
				// Same text as the incoming queue, only the field name differs, so both queues
				// hold delegates that GetNextEvent invokes.
				final Functions.Function0<CharSequence> _function_4 = () -> {
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("private Queue<Delegate> ");
					_builder.append(CsharpEventQueueImplementation.INTERNAL_EVENT_QUEUE_NAME);
					_builder.append(" = new Queue<Delegate>();");
					return _builder.toString();
				};
				this._generatorAssignment.generateDeclarationWith(it, _function_4);
			};
			ObjectExtensions.<Property>operator_doubleArrow(internalVariable, _function_3);
		}
		// This repeats the check made for Enqueue, so GetNextEvent is created exactly when Enqueue
		// is.
		final boolean needsNextEventQueue = this._eventQueue.requiresEventQueue(flow);
		if (needsNextEventQueue) {
			final Operation getNextEventOperation = this._typeBuilder 
				._op(CsharpEventQueueImplementation.GET_NEXT_EVENT_METHOD_NAME, this._typeBuilder._boolean());
			final Procedures.Procedure1<Operation> _function_5 = (Operation it) -> {
				this._typeBuilder._protected(it);
				final EList<Declaration> _features = this._statemachineClass.stateMachineClass(flow).getFeatures();
				_features.add(it);
				final Functions.Function0<CharSequence> _function_6 = () -> {
					// Both queues are resolved when the body text is generated, not when the
					// operation is created, so they are read from the flow after all three members
					// have been added.
					final Property internalEventQueue = this._eventQueueExtension.internalEventQueue(flow);
					final Property incomingEventQueue = this._eventQueueExtension.incomingEventQueue(flow);
					StringConcatenation _builder = new StringConcatenation();
					String _csharpVisibility = this._csharpVisibility.csharpVisibility(it);
					_builder.append(_csharpVisibility);
					_builder.append(" ");
					// The return type comes from the operation's own type specifier, the
					// _boolean() set when it was built, mapped to a C# type name.
					String _csharpType = this._csharpStatemachineNaming.csharpType(it.getTypeSpecifier().getType());
					_builder.append(_csharpType);
					_builder.append(" ");
					String _name = it.getName();
					_builder.append(_name);
					_builder.append("()");
					_builder.newLineIfNotEmpty();
					_builder.append("{");
					_builder.newLine();
					{
						// When the internal queue exists the body starts with
						// "if(internalEventQueue.Any()) {", dequeues one delegate, runs it with
						// DynamicInvoke and returns true.
						boolean _exists = this._sExecExtensions.exists(internalEventQueue);
						if (_exists) {
							_builder.append("\t");
							_builder.append("if(");
							String _name_1 = internalEventQueue.getName();
							// The indentation argument makes any further lines of the appended
							// name carry the same tab.
							_builder.append(_name_1, "\t");
							_builder.append(".Any()) {");
							_builder.newLineIfNotEmpty();
							_builder.append("\t");
							_builder.append("\t");
							_builder.append("Delegate delegateToRun = ");
							String _name_2 = internalEventQueue.getName();
							_builder.append(_name_2, "\t\t");
							_builder.append(".Dequeue();");
							_builder.newLineIfNotEmpty();
							_builder.append("\t");
							_builder.append("\t");
							_builder.append("delegateToRun.DynamicInvoke();");
							_builder.newLine();
							_builder.append("\t");
							_builder.append("\t");
							_builder.append("return true;");
							_builder.newLine();
							_builder.append("\t");
							_builder.append("}");
							_builder.newLine();
						}
					}
					{
						boolean _exists_1 = this._sExecExtensions.exists(incomingEventQueue);
						if (_exists_1) {
							_builder.append("\t");
							{
								// With both queues present the incoming check is emitted as "else
								// if", so internal events are always served first and at most one
								// delegate runs per call.
								boolean _exists_2 = this._sExecExtensions.exists(internalEventQueue);
								if (_exists_2) {
									_builder.append("else ");
								}
							}
							_builder.append("if(");
							String _name_3 = incomingEventQueue.getName();
							_builder.append(_name_3, "\t");
							_builder.append(".Any()) {");
							_builder.newLineIfNotEmpty();
							_builder.append("\t");
							_builder.append("\t");
							_builder.append("Delegate delegateToRun = ");
							String _name_4 = incomingEventQueue.getName();
							_builder.append(_name_4, "\t\t");
							_builder.append(".Dequeue();");
							_builder.newLineIfNotEmpty();
							_builder.append("\t");
							_builder.append("\t");
							_builder.append("delegateToRun.DynamicInvoke();");
							_builder.newLine();
							_builder.append("\t");
							_builder.append("\t");
							_builder.append("return true;");
							_builder.newLine();
							_builder.append("\t");
							_builder.append("}");
							_builder.newLine();
						}
					}
					// The fallback return false is reached when both queues are empty; if neither
					// queue exists the body consists only of this return.
					_builder.append("\t");
					_builder.newLine();
					_builder.append("\t");
					_builder.append("return false;");
					_builder.newLine();
					_builder.append("\t");
					_builder.newLine();
					_builder.append("}");
					_builder.newLine();
					return _builder.toString();
				};
				// Registered as a definition rather than a declaration, so the full method body is
				// what the generator emits for this operation.
				this._generatorAssignment.generateDefinitionWith(it, _function_6);
			};
			ObjectExtensions.<Operation>operator_doubleArrow(getNextEventOperation, _function_5);
		}
	}

	/**
	 * Never returns null: either "<name>();" followed by a line break, or an empty
	 * StringConcatenation when the flow has no next-event method.
	 */
	public CharSequence activateNextEventCode(final ExecutionFlow it) {
		CharSequence result = null;
		// nextEventMethod is looked up twice, once to test existence and once for the name.
		final boolean exists = this._sExecExtensions.exists(this._eventQueueExtension.nextEventMethod(it));
		if (exists) {
			StringConcatenation _builder = new StringConcatenation();
			String _name = this._eventQueueExtension.nextEventMethod(it).getName();
			_builder.append(_name);
			_builder.append("();");
			_builder.newLineIfNotEmpty();
			result = _builder;
		} else {
			StringConcatenation _builder_1 = new StringConcatenation();
			result = _builder_1;
		}
		return result;
	}

	/**
	 * Resolves the flow to its state machine class and re-enters the dispatcher with that class.
	 */
	protected Operation _enqueue(final ExecutionFlow it) {
		return this.enqueue(this._statemachineClass.stateMachineClass(it));
	}

	/**
	 * Scans the class features for operations only and returns the first whose name equals
	 * "enqueue" ignoring case; head yields null when none matches.
	 */
	protected Operation _enqueue(final ComplexType it) {
		// operation names are compared case-insensitively
		final Functions.Function1<Operation, Boolean> _function = (Operation operation) -> {
			String _lowerCase = operation.getName().toLowerCase();
			String _lowerCase_1 = CsharpEventQueueImplementation.ENQUEUE_NAME.toLowerCase();
			return Boolean.valueOf(Objects.equals(_lowerCase, _lowerCase_1));
		};
		return IterableExtensions.<Operation>head(IterableExtensions.<Operation>filter(
			Iterables.<Operation>filter(it.getFeatures(), Operation.class), _function));
	}

	/**
	 * Dispatch checks ExecutionFlow first because it is the more specific argument type; any other
	 * non-null ComplexType goes to the feature search, and null raises IllegalArgumentException
	 * with the message "Unhandled parameter types: [null]".
	 */
	@XbaseGenerated
	public Operation enqueue(final ComplexType it) {
		if (it instanceof ExecutionFlow) {
			return _enqueue((ExecutionFlow)it);
		} else if (it != null) {
			return _enqueue(it);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + 
				Arrays.<Object>asList(it).toString());
		}
	}
}
