/*
 * Runs an error start event's executor on two paths. On entry, the expiry path, handleExpiry
 * returns resume data, which is turned into a token that proceeds at the default flow output. On
 * execute, for a caught error, the error is taken off the token and cleared, and handleError maps
 * it to new process data. That data replaces the token's data before the token proceeds at the
 * default output. evaluateVariables follows the same two paths for the debugger and picks one by
 * whether an error input is given.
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
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IErrorStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

class ErrorStartEventExecutorAdapter<C, E extends IErrorStartEventExecutor<C>>
        extends ProcessElementExecutorAdapter<C, E> implements IProcessElementVariableEvaluator
{
  ErrorStartEventExecutorAdapter(IBpmnElementMetaInfo<C,E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement,
          ProcessEntryPath entryPath, ExecutionContext executionContext)
                  throws BpmError
  {
    var executor = getBpmnExecutor();
    // On expiry the executor gets only the config and a context built from the element, with no
    // incoming token data.
    ResumeData resumeData = executor.handleExpiry(info.getConfig(), BpmnExecutionContext.of(processElement));
    // Entry has no incoming token, so the resume data produces one for this execution context.
    var out = resumeData.getProcessTokenFor(executionContext);
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, out);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input,
          ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    // getAndResetError reads the error and clears it on the token, so the token continues without
    // it while the executor still sees it in the context.
    IErrorStartEventExecutor.ErrorContext<C> errorContext = createErrorContext(input, in
            , in.getAndResetError());
    E executor = getBpmnExecutor();
    Object processData = executor.handleError(errorContext);
    // The same token continues, now carrying the data returned by handleError.
    in.setProcessData(processData);
    return ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), in);
  }

  private IErrorStartEventExecutor.ErrorContext<C> createErrorContext(ProcessElementInput input,
          ProcessToken processToken, BpmError error)
  {
    return new IErrorStartEventExecutor.ErrorContext<>(info.getConfig(),
            processToken.getProcessData(),
            error,
            BpmnExecutionContext.of(input));
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath,
          ProcessElementInput errorPathCfg,
          ProcessToken processToken)
  {

    var executor = getBpmnExecutor();
    // A non-null error input selects the error path. Null selects the expiry path, which needs
    // only the config.
    if(errorPathCfg != null)
    {
      // Uses getError rather than getAndResetError, so evaluating variables leaves the token's
      // error in place.
      IErrorStartEventExecutor.ErrorContext<C> errorContext = createErrorContext(errorPathCfg, processToken,
              processToken.getError());
      return executor.evaluateErrorVariables(errorContext);
    }
    else
    {
      return executor.evaluateExpiryVariables(info.getConfig());
    }
  }
}
