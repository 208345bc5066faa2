/*
 * Executes an element that wraps an embedded subprocess and can be crossed in two directions. A
 * token on a FLOW input enters the embedded part. `embeddedEntry` produces its data, and the token
 * continues at the embedded entry output whose name matches the input's internal connection. A
 * token on an EMBEDDED input leaves the embedded part. `embeddedExit` produces its data, and the
 * token continues at the flow output with that name. `entry` is not supported.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointType;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedProcessElementExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

public class EmbeddedProcessElementExecutorAdapter<C, //
                                                   E extends IEmbeddedProcessElementExecutor<C>>
                                                  extends
                                                  ProcessElementExecutorAdapter<C, E> {

  public EmbeddedProcessElementExecutorAdapter(IBpmnElementMetaInfo<C, E> info) {

    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("EmbeddedElements does not have process entry points");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError
  {
    E bpmnExecutor = getBpmnExecutor();
    // Inputs and outputs are paired by name. The name of the connector linked internally to this
    // input selects the output on the other side, so renaming one side breaks the lookup.
    if (ConnectorPointType.FLOW == input.getType())
    {
      Object processData = bpmnExecutor.embeddedEntry(info.getConfig(), processToken.getProcessData(),
              BpmnExecutionContext.of(input));
      OutputName embeddedEntryName = input.getElementInternalConnectedWith().getName();
      processToken.setProcessData(processData);
      ProcessElementOutput elementOutput = input.getProcessElement().getEmbeddedEntryOutputs().get(embeddedEntryName);
      return ExecutionResult.proceedAtOutput(elementOutput, processToken);
    }
    else if (ConnectorPointType.EMBEDDED == input.getType())
    {
      // The exit direction mirrors the entry branch: the executor transforms the data first, then
      // the token is placed on the outer flow output.
      Object processData = bpmnExecutor.embeddedExit(info.getConfig(), processToken.getProcessData(),
              BpmnExecutionContext.of(input));
      OutputName outputName = input.getElementInternalConnectedWith().getName();
      processToken.setProcessData(processData);
      ProcessElementOutput elementOutput = input.getProcessElement().getFlowOutputs().get(outputName);
      return ExecutionResult.proceedAtOutput(elementOutput, processToken);
    }

    // Any input type other than FLOW or EMBEDDED throws `IllegalStateException` naming that type.
    throw new IllegalStateException("Unknown input type " + input.getType());
  }

}
