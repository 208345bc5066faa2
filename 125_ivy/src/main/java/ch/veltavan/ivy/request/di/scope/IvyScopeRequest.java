/*
 * Gives each request its own single-threaded object store for scoped injection. It puts itself on,
 * and takes itself off, the per-thread request stack kept by RequestContext.
 */
package ch.veltavan.ivy.request.di.scope;

import ch.veltavan.di.restricted.DiScopeObjectStore;

public class IvyScopeRequest
{
  private final DiScopeObjectStore objectStore;

  public IvyScopeRequest()
  {
    objectStore = DiScopeObjectStore.createSingleThreaded();
  }

  public void pushContext()
  {
    RequestContext.push(this);
  }

  public void popContext()
  {
    IvyScopeRequest removedRequest = RequestContext.pop();
    boolean rootRequestRemoved = RequestContext.isEmpty();
    // The store is cleared only when this pop leaves the stack empty. Popping a nested entry
    // therefore keeps the objects that are stored.
    if (rootRequestRemoved)
    {
      removedRequest.objectStore.clear();
    }
  }

  public DiScopeObjectStore getObjectStore()
  {
    return objectStore;
  }
}
