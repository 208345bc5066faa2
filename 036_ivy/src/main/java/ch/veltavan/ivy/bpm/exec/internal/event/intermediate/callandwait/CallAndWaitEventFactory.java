/*
 * Turns a CallAndWaitEvent model element into the config the executor runs. It builds three
 * IvyScript pieces: a mapping that copies in to out, a task script from the element's task
 * settings, wait timeout and the eventIdentifier variable, and an output script from the element's
 * own output mapping. These scripts, the converted call timeout and the error settings go into one
 * CallAndWaitEventConfig, which is bound to CallAndWaitEventExecutor.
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
import ch.veltavan.ivy.process.model.element.event.intermediate.CallAndWaitEvent;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class CallAndWaitEventFactory extends AbstractBpmnElementExecutionFactory<CallAndWaitEvent>
{
  /**
   * Shared with ThirdPartyCallAndWaitEventFactory and WaitTaskExecutor. The task script refers to
   * this variable, and before the task script runs, WaitTaskExecutor binds the bean's returned
   * event identifier under its raw expression.
   */
  static final IvyScriptExpression EVENT_IDENTIFIER = new IvyScriptExpression("eventIdentifier");

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(CallAndWaitEvent callAndWait)
  {
    IvyScriptCode mappingScript = new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(callAndWait)
            .append("out=in;")
            .toScript();

    IvyScriptCode taskScript = new IvyScriptCodeBuilder()
            .appendForIntermediateEvent(TaskService.of(callAndWait), callAndWait.getTaskConfig(), EVENT_IDENTIFIER, callAndWait.getWaitTimeout())
            .toScript();

    // Runs when the task is resumed, with in set to the resumed process data and result set to the
    // intermediate event's result object; its out value becomes the element's output.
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

    return BpmnElementMetaInfo.create(config, CallAndWaitEventExecutor.class);
  }

  @Override
  protected Class<CallAndWaitEvent> getElementType()
  {
    return CallAndWaitEvent.class;
  }

}
