/*
 * Runs a boundary event task only through entry. On entry, the executor's resumeTask returns
 * ResumeData. A process token for the current execution context is obtained from that data and
 * sent to the default flow output. Normal execute calls are refused. For debugging, the adapter
 * also supplies variables, which the executor evaluates from the config alone.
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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBoundaryEventTaskExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

/**
 * <p>
 * Executor adapter for a boundary event task.
 * 
 */
class BoundaryEventTaskExecutorAdapter<C, E extends IBoundaryEventTaskExecutor<C>>
        extends ProcessElementExecutorAdapter<C,E> implements IProcessElementVariableEvaluator {

  BoundaryEventTaskExecutorAdapter(IBpmnElementMetaInfo<C, E> info) {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext)
          throws BpmError {
    // The cast holds because BoundaryEventTask bounds E to IBoundaryEventTaskExecutor.
    var executor = (IBoundaryEventTaskExecutor<C>) getBpmnExecutor();
    ResumeData resumeData = executor.resumeTask(info.getConfig(), BpmnExecutionContext.of(processElement));
    // Entry has no incoming token, so the token to continue with is produced from the resume data
    // for this execution context.
    var out = resumeData.getProcessTokenFor(executionContext);
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, out);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input,
                                 ProcessToken processToken,
                                 ExecutionContext executionContext) throws BpmError {
    // Every call throws; tokens never reach this element through an input connector.
    throw new UnsupportedOperationException("Boundary event task do not implement execute");
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath, ProcessElementInput input, ProcessToken in) {
    var executor = (IBoundaryEventTaskExecutor<C>)getBpmnExecutor();
    // The entry path, input and incoming token are ignored; the variables depend only on the
    // element's config.
    return executor.evaluateVariables(info.getConfig());
  }

}
