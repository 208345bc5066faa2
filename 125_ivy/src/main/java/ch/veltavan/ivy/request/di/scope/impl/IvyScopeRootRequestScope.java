/*
 * Keeps scoped objects in the store of the request returned by RequestContext.getRoot, so nested
 * requests on the thread share them.
 */
package ch.veltavan.ivy.request.di.scope.impl;

import ch.veltavan.ivy.request.di.scope.IvyScopeRequest;
import ch.veltavan.ivy.request.di.scope.RequestContext;

public class IvyScopeRootRequestScope extends AbstractIvyRequestScope
{
  @Override
  protected IvyScopeRequest getRequest()
  {
    return RequestContext.getRoot();
  }
}
