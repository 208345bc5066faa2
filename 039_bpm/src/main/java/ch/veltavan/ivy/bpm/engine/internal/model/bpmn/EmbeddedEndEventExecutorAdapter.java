/*
 * Executes an embedded end event. `execute` passes the element config, the current process data
 * and the input to the executor. It stores the returned data on the token and continues at the
 * element's default embedded-end output. `entry` is not supported and always throws
 * `UnsupportedOperationException`.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedEndEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

class EmbeddedEndEventExecutorAdapter<C, E extends IEmbeddedEndEventExecutor<C>> extends ProcessElementExecutorAdapter<C, E>
{
  
  EmbeddedEndEventExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("Embedded ends do not implement entry");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken, ExecutionContext executionContext) throws BpmError
  {
    Object processData = processToken.getProcessData();
    var executor = getBpmnExecutor();
    // The executor's return value replaces the token's process data, whether it is the same
    // object, a new one or null.
    processData = executor.execute(info.getConfig(), processData, BpmnExecutionContext.of(input));

    processToken.setProcessData(processData);

    // The token continues on the embedded-end outputs, not on flow outputs. It leaves through the
    // default connector created in `EmbeddedEndEvent`.
    return ExecutionResult.proceedAtOutput(input.getProcessElement().getEmbeddedEndOutputs().getDefault(),
            processToken);
  }

}
