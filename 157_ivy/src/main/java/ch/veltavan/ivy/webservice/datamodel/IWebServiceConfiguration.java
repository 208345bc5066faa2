/*
 * Declares one web service node in the configuration tree. It exposes the service's info,
 * authentication, session handling, ports and per-environment variants, together with the
 * generated WSDL data and the underlying generated config object.
 */
package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;

import java.util.List;

/**
 * Represents a web service configuration.
 */
public interface IWebServiceConfiguration extends IWebServiceNodeConfiguration
{

  public IWebServiceInfo getWebServiceInfo();

  public IWebServiceAuthentication getAuthentication();

  /**
   * @return the SessionHandling
   */
  public SessionHandling getSessionHandling();

  /**
   * @param sessionHandling
   */
  public void setSessionHandling(SessionHandling sessionHandling);

  /**
   * Gets the configured ports.
   * 
   * @return A List with IWebServicePort
   */
  public List<IWebServicePort> getPorts();

  public List<IWebServiceEnvironmentConfiguration> getEnvironments();

  /**
   * Creates a named environment variant for this web service. The returned object has its own
   * authentication and port list.
   */
  public IWebServiceEnvironmentConfiguration createEnvironment(String name);

  public WebServiceConfigGeneration getWsdlGeneratedInfo();

  public void setWsdlGeneratedInfo(WebServiceConfigGeneration generatedInfo);

  public WebServiceConfig getConfig();
  
}
