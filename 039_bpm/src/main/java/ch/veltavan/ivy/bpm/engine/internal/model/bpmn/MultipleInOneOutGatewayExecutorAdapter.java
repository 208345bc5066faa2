/*
 * Runs a merging gateway. The executor gets the config, the name of the input the token arrived
 * on, the token's data and a context, and it returns a data set. If that set holds no data for the
 * default output, the result is empty. Otherwise, a copy of the token without process data is
 * given that data and proceeds at the default flow output. entry is refused.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IMultipleInOneOutGatewayExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

public class MultipleInOneOutGatewayExecutorAdapter<C, E extends IMultipleInOneOutGatewayExecutor<C>>
        extends ProcessElementExecutorAdapter<C, E>
{
  MultipleInOneOutGatewayExecutorAdapter(IBpmnElementMetaInfo<C,E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    E executor = getBpmnExecutor();
    // The input name is passed so the executor can tell which incoming branch this token came
    // from.
    OutputProcessDataSet output = executor.execute(info.getConfig(),
            input.getName(),
            in.getProcessData(),
            BpmnExecutionContext.of(input));
    return toExecutionResult(in, output, input.getProcessElement());
  }

  private ExecutionResult toExecutionResult(ProcessToken in,
          OutputProcessDataSet output, ProcessElement processElement)
  {
    Object processData = output.getProcessDataForDefaultOutput();
    // A null value here yields an empty result, so this arrival produces no outgoing token.
    if (processData == null)
    {
      return ExecutionResult.empty();
    }

    // The outgoing token is a clone made without process data, and the executor's data is set on
    // it. The incoming token's data is therefore not carried over.
    ProcessToken out = in.cloneWithoutProcessData();
    out.setProcessData(processData);
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, out);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement,
          ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("Gateways do not have process entry points");
  }
}
