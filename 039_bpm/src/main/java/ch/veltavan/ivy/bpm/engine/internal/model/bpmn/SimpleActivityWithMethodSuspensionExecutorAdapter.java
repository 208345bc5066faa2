/*
 * Connects the engine's element calls to an ISimpleActivityWithMethodSuspensionExecutor. execute
 * runs the executor on the incoming token's process data and stores the result back on the same
 * token. entry handles resumption: it asks the executor for ResumeData and takes the token from
 * it. Both then proceed at the element's default flow output, because the executor contract leaves
 * that step to the caller.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityWithMethodSuspensionExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * Executes {@link ISimpleActivityWithMethodSuspensionExecutor}s for {@link BpmnActivity}s.
 */
class SimpleActivityWithMethodSuspensionExecutorAdapter<C, E extends ISimpleActivityWithMethodSuspensionExecutor<C>>
        extends ProcessElementExecutorAdapter<C, E>
{
  SimpleActivityWithMethodSuspensionExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    // The token's current data is read first because the executor's return value replaces it.
    Object processData = in.getProcessData();
    
    ISimpleActivityWithMethodSuspensionExecutor<C> executor = getBpmnExecutor();
    // If this call throws, BpmError included, the token is left unchanged and no result is
    // returned.
    processData = executor.execute(info.getConfig(), processData, BpmnExecutionContext.of(input));
    in.setProcessData(processData);

    return ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), in);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    ISimpleActivityWithMethodSuspensionExecutor<C> executor = getBpmnExecutor();
    ResumeData resumeData = executor.resume(info.getConfig(), BpmnExecutionContext.of(processElement));
    
    // The token to continue with comes from the resume data for the current execution context, not
    // from an incoming token.
    ProcessToken in = resumeData.getProcessTokenFor(executionContext);
    
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, in);
  }
}
