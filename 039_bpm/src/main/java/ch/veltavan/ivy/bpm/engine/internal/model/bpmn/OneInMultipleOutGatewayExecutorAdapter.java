/*
 * Runs a splitting gateway. The executor maps the token's data to a data set keyed by output name.
 * Each named output becomes one outgoing token, cloned from the incoming token without process
 * data and given that output's data. A result builder gathers the pairs of output and token. entry
 * is refused.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

class OneInMultipleOutGatewayExecutorAdapter<C, E extends IOneInMultipleOutGatewayExecutor<C>>
        extends ProcessElementExecutorAdapter<C, E>
{
  OneInMultipleOutGatewayExecutorAdapter(IBpmnElementMetaInfo<C,E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement,
          ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("Gateways do not have process entry points");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    E executor = getBpmnExecutor();
    OutputProcessDataSet result = executor.execute(info.getConfig(),
            in.getProcessData(),
            BpmnExecutionContext.of(input));
    return toExecutionResult(in, result, input.getProcessElement());
  }

  private ExecutionResult toExecutionResult(ProcessToken in,
          OutputProcessDataSet outputs, ProcessElement processElement)
  {
    ExecutionResult.ExecutionResultBuilder resultBuilder = ExecutionResult.builder();
    // For example, a set naming outputs a and b produces two tokens. An empty set adds nothing to
    // the builder.
    for (OutputName outputName : outputs.getOutputNames())
    {
      Object processData = outputs.getProcessDataFor(outputName);
      // Each output gets its own clone, so the branches do not share one token.
      ProcessToken out = in.cloneWithoutProcessData();
      out.setProcessData(processData);
      // Names returned by the executor are resolved against the flow outputs created from the
      // constructor's outputNames.
      ProcessElementOutput elementOutput = processElement.getFlowOutputs().get(outputName);
      // The builder is reassigned from addOutput's return value on each pass.
      resultBuilder = resultBuilder.addOutput(elementOutput, out);
    }
    return resultBuilder.create();
  }
}
