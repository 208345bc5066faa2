/*
 * Starts a process at a BPMN start event and exposes its variables to the debugger. entry creates
 * a fresh ProcessToken, fills it with the data the IStartEventExecutor builds from the element
 * config and BPMN context, and sends it out through the default flow output. execute always
 * throws, since a start event is entered only through its process entry paths and has no flow
 * input. evaluateVariables asks the same executor for the variables.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.debug.IProcessElementVariableEvaluator;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

class StartEventExecutorAdapter<C, E extends IStartEventExecutor<C>>
    extends ProcessElementExecutorAdapter<C, E>
    implements IProcessElementVariableEvaluator
{
  StartEventExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  /**
   * Creates a new token with the start event's process data and proceeds at its default flow output.
   */
  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext) throws BpmError
  {
    // A new token is created on each entry, so each start begins with its own process data.
    var out = new ProcessToken();

    @SuppressWarnings("unchecked")
    IStartEventExecutor<C> executor = (IStartEventExecutor<C>) getBpmnExecutor();

    var processData = executor.createProcessData(info.getConfig(),
            BpmnExecutionContext.of(processElement));
    out.setProcessData(processData);

    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, out);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("Start events do not implement execute");
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath,
          ProcessElementInput input, ProcessToken token)
  {
    @SuppressWarnings("unchecked")
    IStartEventExecutor<C> executor = (IStartEventExecutor<C>) getBpmnExecutor();
    // The executor sees only the config; the entry path, input and token given here do not reach
    // it.
    List<Variable> variables = executor.evaluateVariables(info.getConfig());
    return variables;
  }

}
