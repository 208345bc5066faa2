/*
 * Guice module that installs the BPM engine module and binds its engine interfaces to the
 * implementations of this execution layer. These cover the execution model builder, legacy data
 * support, IvyScript evaluation and debugging, and sub-process request creation.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.bpm.engine.client.restricted.SubProcessRequestFactory;
import ch.veltavan.ivy.bpm.engine.restricted.BpmEngineModule;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IExecutionModelBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.legacy.ILegacyDataSupport;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptDebugger;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptEvaluator;
import ch.veltavan.ivy.bpm.exec.internal.acl.ExecutionModelBuilder;
import ch.veltavan.ivy.bpm.exec.internal.debug.IvyScriptDebugger;
import ch.veltavan.ivy.bpm.exec.internal.debug.IvyScriptEvaluator;
import ch.veltavan.ivy.bpm.exec.internal.legacy.LegacyDataSupport;
import ch.veltavan.ivy.process.call.impl.SubProcessRequestFactoryImpl;

import com.google.inject.AbstractModule;

public class BpmExecModule extends AbstractModule {

  @Override
  protected void configure() {
    // Installing the engine module here lets one module set up both the engine and these
    // implementations.
    install(new BpmEngineModule());

    bind(IExecutionModelBuilder.class).to(ExecutionModelBuilder.class);
    bind(ILegacyDataSupport.class).to(LegacyDataSupport.class);
    bind(IScriptEvaluator.class).to(IvyScriptEvaluator.class);
    bind(IScriptDebugger.class).to(IvyScriptDebugger.class);
    bind(SubProcessRequestFactory.class).to(SubProcessRequestFactoryImpl.class);
  }

}
