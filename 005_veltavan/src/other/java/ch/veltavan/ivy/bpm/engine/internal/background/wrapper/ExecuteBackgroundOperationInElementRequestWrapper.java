/*
 * Runs the wrapped background operation inside a request context built around a child element
 * request of the injected process request, using process data fixed at construction.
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
    // The element request is obtained anew on each execute call, always from the same process
    // data.
    IRequest elementRequest = processRequest.createChildProcessElementRequest(processData);
    return new RequestContext(elementRequest).callInContext(() -> super.execute());
  }
}
