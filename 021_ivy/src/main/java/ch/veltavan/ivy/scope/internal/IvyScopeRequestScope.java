/*
 * Request scope whose objects live in the store of the innermost request on this thread.
 */
package ch.veltavan.ivy.scope.internal;

import ch.veltavan.ivy.scope.restricted.IvyScopeRequest;
import ch.veltavan.ivy.scope.restricted.RequestContext;

public class IvyScopeRequestScope extends AbstractIvyRequestScope
{

  @Override
  protected IvyScopeRequest getRequest()
  {
    return RequestContext.current();
  }
  
}
