/*
 * Executes an embedded start event. `execute` has the executor create process data from the
 * config, the current data and the input. It stores the result on the token and continues at the
 * default flow output. `entry` always throws `UnsupportedOperationException`.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedStartEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

class EmbeddedStartEventExecutorAdapter<C, E extends IEmbeddedStartEventExecutor<C>> extends ProcessElementExecutorAdapter<C, E>
{
  
  EmbeddedStartEventExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("Embedded starts do not implement entry");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken, ExecutionContext executionContext) throws BpmError
  {
    Object processData = processToken.getProcessData();
    var executor = getBpmnExecutor();
    // The executor receives the token's current data and returns the data the embedded part works
    // with. The returned object replaces what the token held.
    processData = executor.createProcessData(info.getConfig(), processData, BpmnExecutionContext.of(input));

    processToken.setProcessData(processData);
    // The token continues at the default flow output, the one created in `EmbeddedStartEvent`.
    return ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), processToken);
  }


}
