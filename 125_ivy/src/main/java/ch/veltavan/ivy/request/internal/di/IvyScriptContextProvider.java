/*
 * Request-scoped provider of script contexts. Each get() builds a fresh context through the
 * factory. The base context it builds on is fetched from the injected request and response only
 * once and then reused for the rest of the scope.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.util.IvyRuntimeException;

import com.google.inject.Provider;

import jakarta.inject.Inject;

@IvyRequestScoped
public class IvyScriptContextProvider implements Provider<IIvyScriptContext>
{
  @Inject
  private IIvyScriptContextRequest request;

  @Inject
  private IResponse response;

  private IIvyScriptContext requestContext;

  @Override
  public IIvyScriptContext get()
  {
    return IvyScriptContextFactory.createIvyScriptContext(getRequestContext());
  }

  private IIvyScriptContext getRequestContext()
  {
    if (requestContext == null)
    {
      try
      {
        requestContext = request.getContext(response);
      }
      catch (PersistencyException | IvyScriptException ex)
      {
        // Persistence and script failures are wrapped unchecked because get() cannot throw checked
        // exceptions; requestContext stays null, so a later call tries again.
        throw new IvyRuntimeException(ex);
      }
    }
    return requestContext;
  }
}
