/*
 * Builds C#-specific members of the code model for a generated state machine, extending the shared
 * StatemachineProperties behaviour. definePropertie maps a model property to a part or to a
 * variable with an accessor definition, and skips logger-typed properties. addTimeEventsMember
 * places the time-events field on a class. defineRaiseTimeEvent assembles the raiseTimeEvent
 * operation: queueTimeEvent defers the flag assignment when an incoming queue exists, then the
 * operation may trigger a run cycle or notify a submachine, and the body is semaphore-guarded when
 * thread-safe access is configured. The Guice singleton scope means one instance, with all its
 * injected helpers, per injector.
 */
package com.garvolio.create.statechart.generator.csharp.codemodel;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvolio.create.base.generator.csharp.codemodel.CsharpTypeBuilder;
import com.garvolio.create.base.generator.csharp.concepts.AsyncAwait;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.LambdaExpression;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.Part;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.core.codemodel.StatemachineProperties;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.SubMachine;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.stext.concepts.LoggerTypeLibrary;

import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@Singleton
public class CsharpStatemachineProperties extends StatemachineProperties {

	@Inject @Extension
	protected CsharpStatemachineNaming _csharpStatemachineNaming;
	
	@Inject @Extension
	protected CsharpEventQueueImplementation _csharpEventQueueImplementation;
	
	@Inject @Extension
	protected EventQueueExtension _eventQueueExtension;
	
	@Inject @Extension
	protected AsyncAwait _asyncAwait;
	
	/**
	 * Generator settings read by defineRaiseTimeEvent; its thread-safe-access flag decides whether
	 * the operation body is wrapped in a semaphore guard.
	 */
	@Inject
	protected GeneratorEntry entry;
	
	@Inject @Extension
	protected CsharpGenmodelEntries _csharpGenmodelEntries;
	
	@Inject @Extension
	protected CsharpTypeBuilder _csharpTypeBuilder;
	

	@Inject @Extension protected LoggerTypeLibrary _loggerTypeLibrary;
	
	@Inject @Extension protected SubMachine _subMachine;
	
	@Override
	public Property definePropertie(final Property p) {
		{
			Property _xblockexpression = null;
			{
				final Type type = p.getType();
				final ComplexType loggerType = this._loggerTypeLibrary.getLoggerType();
				// Identity check against the library's logger type: a property of exactly that
				// type leaves the result null, so no member is produced for it.
				boolean _notEquals = (type != loggerType);
				if (_notEquals) {
					Property _xifexpression = null;
					Type _type = p.getType();
					// Complex types become parts rather than variables, so no getter/setter
					// definition text is attached to them.
					if ((_type instanceof ComplexType)) {
						Property _xblockexpression_1 = null;
						{
							final Part part = this._typeBuilder._part(p.getName(), p.getType());
							final Procedures.Procedure1<Part> _function = (Part it) -> {

								// The part gets copies of p's annotations, not the originals,
								// before generalProperties applies the settings shared with the
								// variable branch.
								Consumer<Annotation> _function_1 = (Annotation annot) -> {
									EList<Annotation> _annotations = it.getAnnotations();
									Annotation _copy = this._typeBuilder.<Annotation> copy(annot);
									_annotations.add(_copy);
								};
								p.getAnnotations().forEach(_function_1);
								this.generalProperties(it, p);
							};
							_xblockexpression_1 = ObjectExtensions.<Part> operator_doubleArrow(part, _function);
						}
						_xifexpression = _xblockexpression_1;
					} else {
						Property _xblockexpression_2 = null;
						{
							// Any other type becomes a variable whose definition text comes from
							// getterSetter with both flags true and an empty extra string,
							// generated lazily when definitions are written.
							final Property variable = this._typeBuilder._variable(p.getName(), p.getType());
							final Procedures.Procedure1<Property> _function = (Property it) -> {
								this.generalProperties(it, p);
								final Functions.Function0<CharSequence> _function_1 = () -> {
									return this._csharpStatemachineNaming.getterSetter(it, true, true, "");
								};
								this._generatorAssignment.generateDefinitionWith(it, _function_1);
							};
							_xblockexpression_2 = ObjectExtensions.<Property> operator_doubleArrow(variable, _function);
						}
						_xifexpression = _xblockexpression_2;
					}
					_xblockexpression = _xifexpression;
				}
			}
			return _xblockexpression;
		}
	}
	
	/**
	 * Produces a call to the flow's enqueue operation on the incoming event queue, passing a
	 * lambda whose body is the given assignment, so the time-event flag is set only when the queue
	 * processes that entry rather than at the moment of the call.
	 */
	protected Expression queueTimeEvent(final ExecutionFlow flow, final AssignmentExpression assignExpr) {
		final FeatureCall dot = this._expressionBuilder._dot(this._expressionBuilder._ref(this._eventQueueExtension.incomingEventQueue(flow)), this._csharpEventQueueImplementation.enqueue(flow));
		final LambdaExpression lambda = this.eFactory.createLambdaExpression();
		final Procedures.Procedure1<LambdaExpression> _function = (LambdaExpression it) -> {
			it.setExpression(assignExpr);
		};
		final LambdaExpression doubleArrowLambda = ObjectExtensions.<LambdaExpression> operator_doubleArrow(lambda, _function);
		return this._expressionBuilder._with(dot, doubleArrowLambda);
	}
	
	/**
	 * Returns the result of adding to the class feature list, so the caller learns whether the
	 * list accepted the field.
	 */
	public boolean addTimeEventsMember(final ExecutionFlow flow, final ComplexType clazz) {
		final Property timeEventsVariableTemplate = this._timerService.timeEventsVariable(flow, this._sExecExtensions.getTimeEvents(flow).size());
		final Procedures.Procedure1<Property> _function = (Property it) -> {
			this._originTracing.traceOrigin(it, this._sExecExtensions.getTimeEvents(flow));
			this._internallyDefinedTypeAnnotation._internallyDefinedType(it);
			// The field is explicitly made non-const and then marked readonly through the C# type
			// builder.
			it.setConst(false);
			this._csharpTypeBuilder._readonly(it);
		};
		
		final Property timeEventsVariable = ObjectExtensions.<Property> operator_doubleArrow(timeEventsVariableTemplate, _function);
		EList<Declaration> _features = clazz.getFeatures();
		Property _xifexpression = null;
		// If the template already sits in some container, a copy is added instead, because adding
		// a contained EMF object to another containment list would move it out of its current
		// owner.
		EObject _eContainer = timeEventsVariable.eContainer();
		boolean _tripleNotEquals = (_eContainer != null);
		if (_tripleNotEquals) {
			_xifexpression = this._typeBuilder.<Property> copy(timeEventsVariable);
		} else {
			_xifexpression = timeEventsVariable;
		}
		return _features.add(_xifexpression);
	}
	
	/**
	 * Creates the public raiseTimeEvent operation that takes an integer
	 * <code>eventID</code> and marks the matching time event as raised.
	 */
	@Override
	public Operation defineRaiseTimeEvent(final ExecutionFlow flow) {
		final Operation opTemplate = this._typeBuilder._op(this._timedInterface.raiseTimeEvent(), this._typeBuilder._void());
		// The configuration order matters: the parameter must exist before the body is built,
		// since setTimeEventTrue refers to it.
		final Procedures.Procedure1<Operation> _function = (Operation op) -> {
			final Procedures.Procedure1<Parameter> _function_1 = (Parameter it) -> {
					it.setName("eventID");
					final TypeSpecifier typeSpecifierTemplate = this._typesFactory.createTypeSpecifier();
					final Procedures.Procedure1<TypeSpecifier> _function_2 = (TypeSpecifier ts) -> {
						ts.setType(this._typeBuilder._integer());
					};
				final TypeSpecifier typeSpecifier = ObjectExtensions.<TypeSpecifier> operator_doubleArrow(typeSpecifierTemplate, _function_2);
				it.setTypeSpecifier(typeSpecifier);
			};
			final Parameter parameterTemplate = this._typesFactory.createParameter();
			final Parameter param = ObjectExtensions.<Parameter> operator_doubleArrow(parameterTemplate, _function_1);
			EList<Parameter> _parameters = op.getParameters();
			_parameters.add(param);
			// The operation is public and an instance method.
			this._typeBuilder._public(op);
			op.setStatic(false);
			final BlockExpression blockTemplate = this._expressionBuilder._block();
			final Procedures.Procedure1<BlockExpression> _function_2 = (BlockExpression it) -> {
				// With an incoming event queue, the flag assignment is wrapped by queueTimeEvent;
				// otherwise it is executed directly in the body.
				boolean _requiresIncomingEventQueue = _eventQueue.requiresIncomingEventQueue(flow);
				if (_requiresIncomingEventQueue) {
					EList<Expression> _expressions = it.getExpressions();
					final Expression enqueue = this.queueTimeEvent(flow, this.setTimeEventTrue(flow, param));
					_expressions.add(enqueue);
				} else {
					EList<Expression> _expressions_1 = it.getExpressions();
					final AssignmentExpression setTimeEvent = this.setTimeEventTrue(flow, param);
					_expressions_1.add(setTimeEvent);
				}
				// A run-cycle call is appended only for a standalone (non-submachine),
				// event-driven machine whose class actually has a runCycle method; e.g. such a
				// machine gets a body of "set flag; runCycle()", while a cycle-based one gets just
				// the assignment.
				if ((!this._subMachine.appliesSubMachine(flow)) && _eventQueue.isEventDriven(flow)
					&& (this._runCycleMethod.runCycle(this._statemachineClass.stateMachineClass(flow)) != null)) {
					EList<Expression> _expressions_2 = it.getExpressions();
					final ElementReferenceExpression call = this._expressionBuilder._call(this._runCycleMethod.runCycle(this._statemachineClass.stateMachineClass(flow)));
					_expressions_2.add(call);
				}
				boolean _appliesSubMachine = this._subMachine.appliesSubMachine(flow);
				// A submachine instead notifies its context member through that type's eventRaised
				// operation, leaving cycle execution to the owning machine.
				if (_appliesSubMachine) {
					EList<Expression> _expressions_3 = it.getExpressions();
					final FeatureCall call_1 = this._expressionBuilder._call(this._expressionBuilder._ref(this._subMachine.getSubmachineContextMember(flow)), this._subMachine.eventRaised(this._subMachine.getSubmachineContextMember(flow).getType()));
					_expressions_3.add(call_1);
				}
			};
			final BlockExpression eventHandlingBlock = ObjectExtensions.<BlockExpression> operator_doubleArrow(blockTemplate, _function_2);
			// When thread-safe access is enabled, the block is wrapped by guardWithSemaphore,
			// which is given a freshly built time-events variable template from the same call used
			// in addTimeEventsMember.
			boolean _isThreadSafeAccess = this._csharpGenmodelEntries.isThreadSafeAccess(this.entry);
			if (_isThreadSafeAccess) {
				op.setImplementation(this._asyncAwait.guardWithSemaphore(this._timerService.timeEventsVariable(flow, this._sExecExtensions.getTimeEvents(flow).size()), eventHandlingBlock, true));
			} else {
				op.setImplementation(eventHandlingBlock);
			}
			// The definition text is produced on demand from the finished operation, so it
			// reflects the parameter, visibility and implementation set above.
			final Functions.Function0<CharSequence> _function_3 = () -> {
				return this._iMethodCode.methodDefinitionCode(op);
			};
			this._generatorAssignment.generateDefinitionWith(op, _function_3);
		};
		final Operation method = ObjectExtensions.<Operation> operator_doubleArrow(opTemplate, _function);
		return method;
	}
}
