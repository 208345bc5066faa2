/*
 * Runs a resumable BPMN activity through its IResumableActivityExecutor in two phases. A token
 * arriving at the flow input goes to execute: the executor either finishes, and its output data
 * replaces the token's data before the token leaves through the default flow output, or asks to
 * suspend, and the token stops here. Later, entry asks the executor to resume and continues at the
 * default flow output with the token built from the returned ResumeData.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IResumableActivityExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

class ResumableActivityExecutorAdapter<C, E extends IResumableActivityExecutor<C>>
    extends ProcessElementExecutorAdapter<C, E>
{
  ResumableActivityExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  /**
   * Resumes this BPMN activity and proceeds at its default flow output.
   */
  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext) throws BpmError
  {
    @SuppressWarnings("unchecked")
    IResumableActivityExecutor<C> executor = (IResumableActivityExecutor<C>) getBpmnExecutor();

    // Only the config and the element's BPMN context go to resume; the token that continues is
    // built by the ResumeData for the current execution context.
    var resumeData = executor.resume(info.getConfig(),
            BpmnExecutionContext.of(processElement));
    var out = resumeData.getProcessTokenFor(executionContext);
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, out);
  }
  
  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    // The engine's internal call stack is converted to the workflow ICallStack type that the
    // executor context carries.
    ICallStack workFlowCallStack = executionContext.getCallService().toWorkflowCallStack(in.getCallStack());

    IResumableActivityExecutor.ResumableExecutionContext<C> context = new IResumableActivityExecutor.ResumableExecutionContext<>(info.getConfig(),
            in.getProcessData(), workFlowCallStack, BpmnExecutionContext.of(input));
    
    @SuppressWarnings("unchecked")
    IResumableActivityExecutor<C> executor = (IResumableActivityExecutor<C>) getBpmnExecutor();
    var result = executor.execute(context);
    // The result is compared by identity, so only that exact constant suspends, and the empty
    // result means nothing proceeds from here.
    if (result == IResumableActivityExecutor.Result.SUSPEND_EXECUTION)
    {
      return ExecutionResult.empty();
    }
    // The incoming token itself is updated and forwarded; no new token is created.
    in.setProcessData(result.out());
    return ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), in);
  }
}
