/*
 * Makes the REST clients of the request's application available as the REST member of the
 * scripting context. It uses the execution manager to find that application's REST web service
 * context.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import javax.inject.Inject;

public class RestRequestVariableProvider implements IRequestContextVariableValueProvider
{
  @Inject
  private RestClientExecutionManager manager;

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IApplication application = factory.getRequest().getApplication();
    RestWebServiceApplicationContext context = manager.getRestWebServiceApplicationContext(application);
    factory.setIvyMember(IvyScriptProcessVariables.REST, new RestClientContext(context));
  }

}
