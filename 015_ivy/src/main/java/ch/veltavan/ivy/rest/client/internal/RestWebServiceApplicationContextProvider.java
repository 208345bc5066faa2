/*
 * Makes injection of RestWebServiceApplicationContext return, on each get call, the context that
 * the injected execution manager holds for the injected application.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IApplication;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public class RestWebServiceApplicationContextProvider implements Provider<RestWebServiceApplicationContext> {

  @Inject
  private RestClientExecutionManager manager;
  @Inject
  private IApplication application;

  @Override
  public RestWebServiceApplicationContext get() {
    return manager.getRestWebServiceApplicationContext(application);
  }

}
