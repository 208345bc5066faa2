/*
 * Base for adapters whose work runs inside a request. execute is final and decides how to call the
 * subclass hook executeInProcessElementRequest. With no current process request, the hook runs
 * directly. With one, a child process element request is created from the token's data, and the
 * hook runs inside a RequestContext for that child.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.RequestContext;

abstract class ProcessElementRequestExecutorAdapter<C, E extends IBpmnElementExecutor<C>> extends ProcessElementExecutorAdapter<C, E>
{
  ProcessElementRequestExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public final ExecutionResult execute(ProcessElementInput input,
          ProcessToken processToken, ExecutionContext executionContext) throws BpmError
  {
    IProcessRequest processRequest = IProcessRequest.current();
    // With no surrounding process request, there is no parent to attach a child request to, so the
    // hook runs as is.
    if (processRequest == null) {
      return executeInProcessElementRequest(input, processToken, executionContext);
    }
    
    return executeInRequest(input, processToken, executionContext, processRequest);
  }

  private ExecutionResult executeInRequest(ProcessElementInput input,
          ProcessToken processToken, ExecutionContext executionContext,
          IProcessRequest processRequest)
  {
    // The child request is created with the token's process data as it stands when execution
    // starts.
    IRequest processElementRequest = processRequest.createChildProcessElementRequest(processToken.getProcessData());
    return new RequestContext(processElementRequest)
      .getInContext(() -> executeInProcessElementRequest(input, processToken, executionContext));
  }
  
  /**
   * Called both with and without a surrounding child request, so implementations cannot rely on
   * one being present.
   */
  protected abstract ExecutionResult executeInProcessElementRequest(ProcessElementInput input,
          ProcessToken processToken, ExecutionContext executionContext) throws BpmError;
}
