/*
 * Base for adapters whose element must run inside a request. The final execute checks for an
 * active process request. If one exists, it creates a child request carrying the token's process
 * data and runs the subclass's executeInProcessElementRequest inside that request's context. With
 * no active process request, it calls the subclass directly. Subclasses supply only
 * executeInProcessElementRequest.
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

abstract class ProcessElementRequestExecutorAdapter<C, E extends IBpmnElementExecutor<C>>
        extends ProcessElementExecutorAdapter<C, E> {

  ProcessElementRequestExecutorAdapter(IBpmnElementMetaInfo<C, E> info) {
    super(info);
  }

  @Override
  public final ExecutionResult execute(ProcessElementInput in, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError {
    IProcessRequest processRequest = IProcessRequest.current();
    if (processRequest == null) {
      return executeInProcessElementRequest(in, processToken, executionContext);
    }
    return executeInRequest(in, processToken, executionContext, processRequest);
  }

  private ExecutionResult executeInRequest(ProcessElementInput in, ProcessToken processToken,
          ExecutionContext executionContext, IProcessRequest processRequest) {
    // A new child request is created for every execution and is seeded with the token's current
    // process data.
    IRequest elementRequest = processRequest.createChildProcessElementRequest(processToken.getProcessData());
    // RequestContext makes the child request active only while the subclass code runs, then
    // returns that code's result unchanged.
    ExecutionResult result = new RequestContext(elementRequest).getInContext(() -> executeInProcessElementRequest(in, processToken, executionContext));
    return result;
  }

  protected abstract ExecutionResult executeInProcessElementRequest(ProcessElementInput in, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError;

}
