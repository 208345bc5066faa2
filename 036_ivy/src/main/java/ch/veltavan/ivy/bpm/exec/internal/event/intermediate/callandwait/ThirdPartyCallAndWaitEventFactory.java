/*
 * Builds the same kind of CallAndWaitEventConfig as CallAndWaitEventFactory, but reads the
 * settings from a ThirdPartyCallAndWaitEvent model element. The scripts, the call timeout and the
 * error settings are derived the same way. They are bound to the same CallAndWaitEventExecutor, so
 * both element types run alike once configured.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.TimeoutConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyCallAndWaitEvent;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class ThirdPartyCallAndWaitEventFactory extends AbstractBpmnElementExecutionFactory<ThirdPartyCallAndWaitEvent>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ThirdPartyCallAndWaitEvent callAndWait)
  {
    // The mapping is only out=in, so the task receives the process data unchanged as it arrives.
    IvyScriptCode mappingScript = new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(callAndWait)
            .append("out=in;")
            .toScript();
    
    // Reuses the eventIdentifier variable from CallAndWaitEventFactory, because WaitTaskExecutor
    // binds the bean's event identifier under that one name for both element types.
    IvyScriptCode taskScript = new IvyScriptCodeBuilder()
            .appendForIntermediateEvent(TaskService.of(callAndWait), callAndWait.getTaskConfig(), CallAndWaitEventFactory.EVENT_IDENTIFIER, callAndWait.getWaitTimeout())
            .toScript();
    
    IvyScriptCode outputScript = new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(callAndWait)
            .append(callAndWait.getOutput())
            .toScript();

    TaskConfig taskConfig = TaskConfig.createForIntermediateEvent(
            mappingScript,
            taskScript,
            TaskConfig.postConstructScripts(callAndWait.getTaskConfig()),
            callAndWait.getDescription());

    TimeoutConfig callTimeout = new TimeoutConfigConverter().convert(callAndWait.getCallTimeout());

    // The ignored flag and the error code from the element's program exception setting are passed
    // through CallBackgroundOperation to the background operation base class.
    ErrorConfig callError = new ErrorConfig(
            callAndWait.getProgramException().isIgnored(),
            callAndWait.getProgramException().getErrorCode());

    CallAndWaitEventConfig config = new CallAndWaitEventConfig(
            callTimeout, 
            callAndWait.getJavaClass(),
            callAndWait.getUserConfig(),
            callError,
            taskConfig,
            outputScript);

    // This is the same executor class as for CallAndWaitEvent, so the two element types differ
    // only in where their settings are read from.
    return BpmnElementMetaInfo.create(config, CallAndWaitEventExecutor.class);
  }

  @Override
  protected Class<ThirdPartyCallAndWaitEvent> getElementType()
  {
    return ThirdPartyCallAndWaitEvent.class;
  }
}
