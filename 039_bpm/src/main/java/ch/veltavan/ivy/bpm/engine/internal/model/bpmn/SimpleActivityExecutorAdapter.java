/*
 * Runs a simple BPMN activity in one synchronous step through its ISimpleActivityExecutor. execute
 * passes the element config, the token's process data and a BPMN context for the input, writes the
 * returned data back onto the same token and continues at the default flow output. entry always
 * throws, because this element is reached only through its flow input.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

class SimpleActivityExecutorAdapter<C, E extends ISimpleActivityExecutor<C>>
    extends ProcessElementExecutorAdapter<C, E>
{
  SimpleActivityExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  /**
   * Not supported: simple activities cannot be entered from outside the process.
   */
  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("Simple activities do not have process entry points");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    Object processData = in.getProcessData();

    @SuppressWarnings("unchecked")
    ISimpleActivityExecutor<C> executor = (ISimpleActivityExecutor<C>) getBpmnExecutor();

    // The executor's return value replaces the token's process data outright, and the same token
    // object moves on.
    processData = executor.execute(info.getConfig(), processData,
            BpmnExecutionContext.of(input));
    in.setProcessData(processData);
    return ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), in);
  }
}
