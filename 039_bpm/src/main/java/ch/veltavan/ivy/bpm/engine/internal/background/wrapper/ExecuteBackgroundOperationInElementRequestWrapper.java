/*
 * Runs the wrapped background operation inside a child process element request. The child request
 * is made from the injected process request and the process data given to the constructor.
 */
package ch.veltavan.ivy.bpm.engine.internal.background.wrapper;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.RequestContext;

import jakarta.inject.Inject;

public class ExecuteBackgroundOperationInElementRequestWrapper<T> extends BackgroundOperationWrapper<T>
{
  @Inject
  private IProcessRequest processRequest;
  
  private final Object processData;

  public ExecuteBackgroundOperationInElementRequestWrapper(IBackgroundOperation<T> wrappedOperation, Object processData)
  {
    super(wrappedOperation);
    this.processData = processData;
  }

  @Override
  public final T execute() throws Exception
  {
    // A new child request is created on every execute call, so repeated runs do not share one
    // request.
    IRequest elementRequest = processRequest.createChildProcessElementRequest(processData);
    return new RequestContext(elementRequest).callInContext(() -> super.execute());
  }
}
