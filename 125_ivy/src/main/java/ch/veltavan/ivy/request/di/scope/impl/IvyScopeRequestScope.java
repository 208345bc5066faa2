package ch.veltavan.ivy.request.di.scope.impl;

import ch.veltavan.ivy.request.di.scope.IvyScopeRequest;
import ch.veltavan.ivy.request.di.scope.RequestContext;

/**
 * Manages which Object instance is returned by a Provider for scope @IvyRequestScoped
 */
public class IvyScopeRequestScope extends AbstractIvyRequestScope
{
  /**
   * Uses the top of the thread's request stack, so nested requests get their own instances.
   */
  @Override
  protected IvyScopeRequest getRequest()
  {
    return RequestContext.current();
  }
}
