/*
 * Before each script request context is used, this looks up the REST web service context of the
 * current application through the injected execution manager. It exposes that context to scripts
 * as the "rest" ivy member, wrapped in a RestClientContext.
 */
package ch.veltavan.ivy.rest.client.internal.variable;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.rest.client.internal.RestClientContext;
import ch.veltavan.ivy.rest.client.internal.RestClientExecutionManager;
import ch.veltavan.ivy.rest.client.internal.RestWebServiceApplicationContext;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

import jakarta.inject.Inject;

public class RestRequestVariableProvider implements RequestContextVariableValueProvider
{
  /**
   * This is set by injection, and setVariables needs it to be set before it runs.
   */
  @Inject
  private RestClientExecutionManager manager;

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IApplication application = IApplication.current();
    RestWebServiceApplicationContext context = manager.getRestWebServiceApplicationContext(application);

    // The member name must equal the one declared by RestVariableProvider with type
    // IRestClientContext.
    factory.setIvyMember(RestVariableProvider.REST, new RestClientContext(context));
  }
}
