/*
 * Base for the request-backed injection scopes: each subclass chooses which IvyScopeRequest
 * supplies the object store, and scoped calls run with that request as the current one.
 */
package ch.veltavan.ivy.scope.internal;

import ch.veltavan.di.restricted.AbstractDiScope;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.scope.restricted.IvyScopeRequest;
import ch.veltavan.ivy.scope.restricted.RequestContext;
import ch.veltavan.util.IvyRuntimeException;

import java.util.concurrent.Callable;

public abstract class AbstractIvyRequestScope extends AbstractDiScope
{
  @Override
  protected final <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable)
  {
    IvyScopeRequest request = (IvyScopeRequest) scopeEnvironmentObject;
    // A request that is not already current is first entered through a RequestContext; a request
    // that is already current runs the callable directly.
    if (request != RequestContext.current())
    {
      return new RequestContext(request).callUncheckedInContext(callable);
    }
    return execute(callable);
  }

  private <T> T execute(Callable<T> callable)
  {
    try
    {
      return callable.call();
    }
    catch (Exception ex)
    {
      // Any exception from the callable, checked or unchecked, reaches the caller wrapped in
      // IvyRuntimeException.
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  protected DiScopeObjectStore getScopeObjectStore()
  {
    IvyScopeRequest request = getRequest();
    // With no request on this thread, there is no store to return.
    if (request == null)
    {
      return null;
    }
    return request.getObjectStore();
  }

  protected abstract IvyScopeRequest getRequest();
  
}
