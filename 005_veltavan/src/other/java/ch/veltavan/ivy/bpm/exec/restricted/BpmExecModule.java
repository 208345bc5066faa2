/*
 * Guice module that installs the engine module and binds the execution model builder, the script
 * evaluator and debugger, and the sub-process request factory interfaces to concrete
 * implementations.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.bpm.engine.client.restricted.SubProcessRequestFactory;
import ch.veltavan.ivy.bpm.engine.restricted.BpmEngineModule;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IExecutionModelBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptDebugger;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptEvaluator;
import ch.veltavan.ivy.bpm.exec.internal.acl.ExecutionModelBuilder;
import ch.veltavan.ivy.bpm.exec.internal.debug.IvyScriptDebugger;
import ch.veltavan.ivy.bpm.exec.internal.debug.IvyScriptEvaluator;
import ch.veltavan.ivy.process.call.impl.SubProcessRequestFactoryImpl;

import com.google.inject.AbstractModule;

public class BpmExecModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    // Installing the engine module here means an injector built from this module also receives all
    // of the engine's bindings.
    install(new BpmEngineModule());

    bind(IExecutionModelBuilder.class).to(ExecutionModelBuilder.class);
    
    bind(IScriptEvaluator.class).to(IvyScriptEvaluator.class);
    bind(IScriptDebugger.class).to(IvyScriptDebugger.class);
    bind(SubProcessRequestFactory.class).to(SubProcessRequestFactoryImpl.class);
  }
}
