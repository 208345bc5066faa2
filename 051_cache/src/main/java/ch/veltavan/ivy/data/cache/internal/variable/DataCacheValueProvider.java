/*
 * Binds a new data cache context into each script request context under the member name datacache,
 * built from the current application and session.
 */
package ch.veltavan.ivy.data.cache.internal.variable;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.data.cache.restricted.DataCacheContext;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.ivy.security.ISession;

public class DataCacheValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    // A new context is created on every call, so each request sees the application and session
    // current at that moment.
    DataCacheContext dataCache = new DataCacheContext(IApplication.current(), ISession.current());
    factory.setIvyMember("datacache", dataCache);
  }
}
