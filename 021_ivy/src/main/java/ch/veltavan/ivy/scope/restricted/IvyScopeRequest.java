/*
 * Holds one request's object store and pushes or pops itself on the thread's RequestContext stack.
 */
package ch.veltavan.ivy.scope.restricted;

import ch.veltavan.di.restricted.DiScopeObjectStore;

public class IvyScopeRequest
{
  private final DiScopeObjectStore objectStore = DiScopeObjectStore.createSingleThreaded();

  public void pushContext()
  {
    RequestContext.push(this);
  }

  public void popContext()
  {
    IvyScopeRequest removedRequest = RequestContext.pop();
    // The store is cleared only when this pop empties the stack, that is, when the root request
    // ends.
    boolean rootRequestRemoved = RequestContext.isEmpty();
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
