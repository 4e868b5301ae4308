/*
 * Maps the generator core's types, and a few base C# classes, onto the classes of the statechart
 * C# generator, so any injection of a bound type in the same injector receives the C# class.
 * Example.generate builds that injector from GeneratorHostModule and this module, and Example.run
 * also hands this module to the feature library factory. Guice fails injector creation if another
 * module in the same injector binds one of these keys to a different target.
 */
package com.garvolio.create.statechart.generator.csharp;

import com.google.inject.AbstractModule;
import com.garvolio.create.base.generator.core.codepattern.IEnumCode;
import com.garvolio.create.base.generator.core.codepattern.IMethodCode;
import com.garvolio.create.base.generator.core.codepattern.IVariableCode;
import com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess;
import com.garvolio.create.base.generator.core.types.Literals;
import com.garvolio.create.base.generator.csharp.codepattern.CsharpEnumCode;
import com.garvolio.create.base.generator.csharp.codepattern.CsharpMethodCode;
import com.garvolio.create.base.generator.csharp.codepattern.CsharpVariableCode;
import com.garvolio.create.base.generator.csharp.codepattern.ExpressionCode;
import com.garvolio.create.base.generator.csharp.features.CsharpFeatureTypeLibraryProvider;
import com.garvolio.create.base.generator.csharp.features.CsharpGenmodelEntries;
import com.garvolio.create.base.generator.csharp.types.CsharpLiterals;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpNamedInterfaceClasses;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineCodeModel;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineEvents;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineFunctions;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpStatemachineProperties;
import com.garvolio.create.statechart.generator.csharp.codemodel.CsharpTraceEvent;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpFlowCode;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpStatemachineEventCode;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpStatemachineExpressionCode;
import com.garvolio.create.statechart.generator.csharp.codepattern.CsharpTraceCode;
import com.garvolio.create.statechart.generator.csharp.features.CsharpStatechartFeatureTypeLibraryProvider;
import com.garvolio.create.statechart.generator.csharp.features.CsharpStatechartGenmodelEntries;
import com.garvolio.create.statechart.generator.csharp.types.CsharpTypeSystemAccess;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.codemodel.NamedInterfaceClasses;
import com.syvilia.sct.generator.core.codemodel.StatemachineEvents;
import com.syvilia.sct.generator.core.codemodel.StatemachineFunctions;
import com.syvilia.sct.generator.core.codemodel.StatemachineProperties;
import com.syvilia.sct.generator.core.extensions.ICodeModel;
import com.syvilia.sct.generator.core.submodules.lifecycle.EventCode;
import com.syvilia.sct.generator.core.templates.SexecGenerator;
import com.syvilia.sct.generator.core.templates.TraceCodeGenerator;
import com.syvilia.sct.generator.core.tracing.TraceEvent;

/**
 * Binds the generator core's types to the C# generator's classes. The host creates its injector from
 * its own module and this one, then calls the bound {@link IExecutionFlowGenerator}.
 */
public class CsharpGeneratorModule extends AbstractModule {
  @Override
  protected void configure() {
    // The entry point: the host gets this key from the injector and calls generate with the flow,
    // the entry and the file system access.
    bind(IExecutionFlowGenerator.class).to(CsharpGenerator.class);
    // The core's code model types, including events, properties, functions, named interface
    // classes and trace events, resolve to their C# variants.
    bind(ICodeModel.class).to(CsharpStatemachineCodeModel.class);
    bind(StatemachineEvents.class).to(CsharpStatemachineEvents.class);
    bind(StatemachineProperties.class).to(CsharpStatemachineProperties.class);
    bind(StatemachineFunctions.class).to(CsharpStatemachineFunctions.class);
    bind(NamedInterfaceClasses.class).to(CsharpNamedInterfaceClasses.class);
    bind(TraceEvent.class).to(CsharpTraceEvent.class);
    // The core's template and code pattern types resolve to the C# code pattern classes.
    bind(SexecGenerator.class).to(CsharpFlowCode.class);
    bind(TraceCodeGenerator.class).to(CsharpTraceCode.class);
    // ExpressionCode is itself a C# class; binding it to the statechart subclass makes base C#
    // code that injects it use the statechart variant.
    bind(ExpressionCode.class).to(CsharpStatemachineExpressionCode.class);
    bind(EventCode.class).to(CsharpStatemachineEventCode.class);
    bind(IMethodCode.class).to(CsharpMethodCode.class);
    bind(IVariableCode.class).to(CsharpVariableCode.class);
    bind(IEnumCode.class).to(CsharpEnumCode.class);
    bind(ICodegenTypeSystemAccess.class).to(CsharpTypeSystemAccess.class);
    // Because CsharpLiterals is a singleton, every Literals injection shares it, and types nested
    // in interfaces come out qualified, e.g. IUser.IOperationCallback.
    bind(Literals.class).to(CsharpLiterals.class);
    // TimerNamespaceTransformation injects CsharpGenmodelEntries, so under this module its
    // getBaseNamespace call runs on CsharpStatechartGenmodelEntries.
    bind(CsharpGenmodelEntries.class).to(CsharpStatechartGenmodelEntries.class);
    bind(CsharpFeatureTypeLibraryProvider.class).to(CsharpStatechartFeatureTypeLibraryProvider.class);
  }
}
