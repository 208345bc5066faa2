/*
 * Runs a call as a background operation, then parks the token in a wait task that a later entry
 * rejoins or resumes. A token arriving on the flow input makes the element executor build a
 * background operation, which is handed to the engine as a BackgroundTask. When the token comes
 * back on any other input with the background result, errors and timeouts are handled and
 * task-switch use is checked. The executor then creates the wait task and the token stops. Later,
 * entry either rejoins the wait task or resumes it and continues at the output the executor names.
 * Start and stop are forwarded to a lifecycle support object built around this adapter.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTask;
import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTaskResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.ExecutorAdapterLifecycleSupport;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointType;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallAndWaitIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

import org.apache.commons.lang3.Strings;

public class CallAndWaitIntermediateEventExecutionAdapter<C, R, E extends ICallAndWaitIntermediateEventExecutor<C, R>> extends
    ProcessElementExecutorAdapter<C, E> implements ILifecycleSupport
{
  /**
   * Built once per adapter with this adapter as owner, so start and stop below act on the same
   * support object.
   */
  private final ExecutorAdapterLifecycleSupport lifecycleSupport = new ExecutorAdapterLifecycleSupport(this);

  public CallAndWaitIntermediateEventExecutionAdapter(IBpmnElementMetaInfo<C, E> metaInfo)
  {
    super(metaInfo);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext) throws BpmError
  {
    String linkIvp = entryPath.getEntryName();
    // The check is case-sensitive, so an entry name such as "inResume" rejoins while "resume" or
    // "In" resumes. A null entry name does not match and goes to resumeTask.
    boolean isRejoinLink = Strings.CS.startsWith(linkIvp, "in");
    if (isRejoinLink)
    {
      getBpmnExecutor().rejoinWaitTask(info.getConfig(), BpmnExecutionContext.of(processElement));
      // Rejoining yields no token, so execution stops here.
      return ExecutionResult.empty();
    }
    return resumeTask(processElement, linkIvp, executionContext);
  }

  private ExecutionResult resumeTask(ProcessElement processElement, String linkIvp, ExecutionContext executionContext)
  {
    ResumeData resumeData = getBpmnExecutor().resumeWaitTask(info.getConfig(),
                    linkIvp,
                    BpmnExecutionContext.of(processElement));
    // A null resume result means there is nothing to continue, so the element ends without a
    // token.
    if (resumeData == null)
    {
      return ExecutionResult.empty();
    }
    ProcessToken out = resumeData.getProcessTokenFor(executionContext);
    // The executor chooses the output by name, and the token built for this execution context
    // continues at that flow output of this element.
    ProcessElementOutput taskOutput = processElement.getFlowOutputs().get(resumeData.getOutputName());
    return ExecutionResult.proceedAtOutput(taskOutput, out);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken, ExecutionContext executionContext) throws BpmError
  {
    // The flow input is the first arrival; every other input type is treated as the return of the
    // background operation started here.
    if (input.getType() == ConnectorPointType.FLOW)
    {
      return startCallBackgroundOperation(input, processToken);
    }
    return handleCallBackgroundOperationResultAndCreateWaitTask(input, processToken, executionContext);
  }

  private ExecutionResult startCallBackgroundOperation(ProcessElementInput input, ProcessToken processToken)
  {
    IBackgroundOperation<R> callBackgroundOperation = getBpmnExecutor().createCallBackgroundOperation(info.getConfig(), processToken.getProcessData(), BpmnExecutionContext.of(input));
    // The token and this element travel with the task, so the background result can come back to
    // this element on the token.
    BackgroundTask backgroundTask = new BackgroundTask(callBackgroundOperation, processToken, input.getProcessElement());

    return ExecutionResult.startBackgroundOperation(backgroundTask);
  }

  private ExecutionResult handleCallBackgroundOperationResultAndCreateWaitTask(ProcessElementInput input, ProcessToken processToken, ExecutionContext executionContext)
  {
    BackgroundTaskResult<R> backgroundOperationResult = processToken.getBackgroundTaskResult();
    // Runs on the result before the call stack is converted or the executor is asked to create the
    // wait task.
    BackgroundActivityExecutorAdapter.handleErrorAndTimeout(backgroundOperationResult);
    ICallStack workflowCallStack = executionContext.getCallService().toWorkflowCallStack(processToken.getCallStack());
    TaskSwitchElementExecutorAdapter.checkIllegalTaskSwitchUsage(input.getProcessElement(), processToken.getCallStack());

    ICallAndWaitIntermediateEventExecutor.CallAndWaitExecutionContext<R> context = new ICallAndWaitIntermediateEventExecutor.CallAndWaitExecutionContext<>(input.getName(), processToken.getProcessData(), workflowCallStack, backgroundOperationResult, BpmnExecutionContext.of(input));
    getBpmnExecutor().handleCallBackgroundOperationResultAndCreateWaitTask(context, this.info.getConfig());

    // The token ends here; it goes on later only through entry when the wait task is resumed.
    return ExecutionResult.empty();
  }

  @Override
  public void start() throws Exception
  {
    lifecycleSupport.start();
  }

  @Override
  public void stop() throws Exception
  {
    lifecycleSupport.stop();
  }
}
