/*
 * Base scope that keeps objects in the object store of the IvyScopeRequest that a subclass picks.
 * It can also run a callable with a given request made current on the thread.
 */
package ch.veltavan.ivy.request.di.scope.impl;

import ch.veltavan.di.restricted.AbstractDiScope;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.request.di.scope.IvyScopeRequest;
import ch.veltavan.ivy.request.di.scope.RequestContext;
import ch.veltavan.util.IvyRuntimeException;

import java.util.concurrent.Callable;

public abstract class AbstractIvyRequestScope extends AbstractDiScope
{
  @Override
  protected final <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable)
  {
    IvyScopeRequest request = (IvyScopeRequest) scopeEnvironmentObject;
    // If the given request is not current, a RequestContext pushes it for the call and pops it
    // after. Otherwise the callable runs directly.
    if (request != RequestContext.current())
    {
      var requestContext = new RequestContext(request);
      return requestContext.callUncheckedInContext(callable);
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
      // Checked exceptions from the callable are wrapped unchecked.
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  protected DiScopeObjectStore getScopeObjectStore()
  {
    IvyScopeRequest request = getRequest();
    // With no request on the thread, null is returned instead of a store.
    if (request == null)
    {
      return null;
    }

    return request.getObjectStore();
  }

  protected abstract IvyScopeRequest getRequest();
}
