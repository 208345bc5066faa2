/*
 * Provides a dependency-injection scope bound to process model versions, where injected objects
 * are stored in each version's own object store. getScopeObjectStore takes the store of the
 * current version and returns null when no version is current. executeInScope runs a callable with
 * a given version set as context, after checking that the object is an
 * IProcessModelVersionInternal.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.AbstractDiScope;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;

import java.util.concurrent.Callable;

public class ProcessModelVersionScopeImpl extends AbstractDiScope
{
  @Override
  protected DiScopeObjectStore getScopeObjectStore()
  {
    // With no current version no store is returned, so no scope is active.
    IProcessModelVersion pmv = IProcessModelVersion.current();
    if (pmv == null)
    {
      return null;
    }
    else
    {
      return ((IProcessModelVersionInternal) pmv).getDependencyInjectedObjects();
    }
  }

  @Override
  protected <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable)
  {
    API.checkParameterNotNull(scopeEnvironmentObject, "scopeEnvironmentObject");
    
    // Null is already rejected above; any other type fails with a message naming the expected and
    // the actual class.
    if (!(scopeEnvironmentObject instanceof IProcessModelVersionInternal))
    {
      throw new IllegalArgumentException("Argument scopeEnvironmentObject must be of type "
          + IProcessModelVersionInternal.class.getName()
          + " but is " + scopeEnvironmentObject.getClass().getName());
    }
    IProcessModelVersion pmv = (IProcessModelVersion) scopeEnvironmentObject;
    
    return new ProcessModelVersionContext(pmv).callUncheckedInContext(callable);
  }
}
