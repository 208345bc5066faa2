/*
 * Backs a dependency-injection scope with the process element. Scoped objects live in the current
 * element's own object store, and executeInScope runs a callable while a given element is made
 * current through ProcessElementContext.
 */
package ch.veltavan.ivy.bpm.engine.internal.di;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.AbstractDiScope;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;

import java.util.concurrent.Callable;

public class ProcessElementScopeImpl extends AbstractDiScope
{
  @Override
  protected DiScopeObjectStore getScopeObjectStore()
  {
    ProcessElement processElement = ProcessElement.current();
    // With no current element there is no store, so null is returned.
    if (processElement == null)
    {
      return null;
    }
    return processElement.getDependencyInjectedObjects();
  }
  
  @Override
  protected <T> T executeInScope(Object scopeEnvironmentObject,
          Callable<T> callable)
  {
    API.checkParameterNotNull(scopeEnvironmentObject, "scopeEnvironmentObject");
    // Only a ProcessElement is accepted; any other type falls through to the
    // IllegalArgumentException.
    if (scopeEnvironmentObject instanceof ProcessElement)
    {
      return new ProcessElementContext((ProcessElement)scopeEnvironmentObject).callUncheckedInContext(callable);
    }
    throw new IllegalArgumentException("Argument scopeEnvironmentObject must be of type " + ProcessElement.class.getName());
  }
}
