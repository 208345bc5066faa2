/*
 * Dependency-injection scope whose objects are stored on the process element currently executing.
 * Lookups take the object store from ProcessElement.current(). executeInScope runs a callable with
 * a given element pushed through ProcessElementContext, so scoped objects resolve against that
 * element during the call.
 */
package ch.veltavan.ivy.bpm.engine.internal.di;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.AbstractDiScope;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;

import java.util.concurrent.Callable;

/**
 * A scope using the {@link ProcessElement} as parameter.
 */
public class ProcessElementScopeImpl extends AbstractDiScope
{

  @Override
  protected DiScopeObjectStore getScopeObjectStore()
  {
    ProcessElement processElement = ProcessElement.current();
    // With no current element there is no store, and null is returned.
    if (processElement == null)
    {
      return null;
    }
    return processElement.getDependencyInjectedObjects();
  }

  @Override
  protected <T> T executeInScope(Object scopeEnvironmentObject, Callable<T> callable)
  {
    API.checkParameterNotNull(scopeEnvironmentObject, "scopeEnvironmentObject");
    
    // Null was rejected by the parameter check above; any other non-ProcessElement argument gets
    // IllegalArgumentException.
    if (scopeEnvironmentObject instanceof ProcessElement)
    {
      ProcessElement processElement = (ProcessElement)scopeEnvironmentObject;
      return new ProcessElementContext(processElement).callUncheckedInContext(callable);
    }
    else
    {
      throw new IllegalArgumentException("Argument scopeEnvironmentObject must be of type " + ProcessElement.class.getName());
    }
  }
}
