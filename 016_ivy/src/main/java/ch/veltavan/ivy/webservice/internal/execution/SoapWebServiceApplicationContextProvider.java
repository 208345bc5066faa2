/*
 * Guice provider that returns the application context kept by the execution manager for the
 * injected application, instead of constructing a new one.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.application.IApplication;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public class SoapWebServiceApplicationContextProvider implements Provider<SoapWebServiceApplicationContext> {

  @Inject
  private WebserviceExecutionManager manager;
  @Inject
  private IApplication application;

  @Override
  public SoapWebServiceApplicationContext get() {
    return manager.getSoapWebServiceApplicationContext(application);
  }

}
