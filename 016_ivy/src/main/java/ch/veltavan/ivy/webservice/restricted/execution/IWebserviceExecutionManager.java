/*
 * Declares the manager that hands out the SOAP web service application context for an application,
 * with a static accessor that fetches it from the global injector.
 */
package ch.veltavan.ivy.webservice.restricted.execution;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.webservice.internal.execution.SoapWebServiceApplicationContext;
import ch.veltavan.ivy.webservice.internal.execution.WebserviceExecutionManager;

import com.google.inject.ImplementedBy;

/**
 * Guice uses this implementation when no explicit binding for the interface exists.
 */
@ImplementedBy(WebserviceExecutionManager.class)
public interface IWebserviceExecutionManager extends IManager
{
  SoapWebServiceApplicationContext getSoapWebServiceApplicationContext(IApplication app);

  public static IWebserviceExecutionManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IWebserviceExecutionManager.class);
  }
  
}
