/*
 * Supplies the RestWebServiceApplicationContext wherever it is injected, by asking the webservice
 * execution manager for the context of the injected application.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.webservice.internal.execution.WebserviceExecutionManager;

import javax.inject.Inject;
import javax.inject.Provider;

public class RestWebServiceApplicationContextProvider implements Provider<RestWebServiceApplicationContext>
{
  @Inject
  private WebserviceExecutionManager manager;
  @Inject
  private IApplication application;

  @Override
  public RestWebServiceApplicationContext get()
  {
    return manager.getRestWebServiceApplicationContext(application);
  }
}
