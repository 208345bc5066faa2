/*
 * Static helpers that reach the per-application SOAP context through the execution manager
 * singleton and look up one service monitor by client id.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.webservice.restricted.execution.IWebserviceExecutionManager;

/**
 * Intended for internal usage only. API might change without any advanced notification.
 */
public class WebServiceExecutionNavigationUtil
{

  public static ExternalSoapWebService getExternalWebService(IApplication app, String webServiceConfigId)
  {
    SoapWebServiceApplicationContext appContext = getExternalWebServiceApplicationContext(app);
    ExternalSoapWebService webService = appContext.getSoapWebService(webServiceConfigId);
    // getSoapWebService returns null for a null id and for an id with no configured client; either
    // case ends in this exception.
    if (webService == null)
    {
      throw new RuntimeException("could not find web service with id '" + webServiceConfigId + "'");
    }
    return webService;
  }

  public static SoapWebServiceApplicationContext getExternalWebServiceApplicationContext(IApplication app)
  {
    return IWebserviceExecutionManager.instance().getSoapWebServiceApplicationContext(app);
  }
}
