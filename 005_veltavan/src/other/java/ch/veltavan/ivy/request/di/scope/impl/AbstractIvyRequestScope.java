/*
 * Base for dependency injection scopes whose objects are stored in an Ivy scope request.
 * Subclasses supply the request through getRequest, whose object store backs the scope.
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
    IvyScopeRequest request = (IvyScopeRequest)scopeEnvironmentObject;
    // Compared by identity: a different request is made current for the call through a new
    // RequestContext, while the current one runs the callable directly without another push.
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
      // Checked and unchecked exceptions alike are wrapped in IvyRuntimeException.
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  protected DiScopeObjectStore getScopeObjectStore()
  {
    var request = getRequest();
    // Without a request there is no store, and null is returned.
    if (request == null)
    {
      return null;
    }
    return request.getObjectStore();
  }

  /**
   * Gets a request for a scope.
   * @return returns the scope request; may be null
   */
  protected abstract IvyScopeRequest getRequest();

}
