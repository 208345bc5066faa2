/*
 * Factory registry for the JAXB binding classes of this package, through which a JAXB context
 * built for the package can find the bound types. Each method returns a new, default-constructed
 * instance with no values set.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
  public WebServiceConfigurationNode createWebServiceConfigurationNode()
  {
    return new WebServiceConfigurationNode();
  }

  public WebServiceConfig createWebServiceConfig()
  {
    return new WebServiceConfig();
  }

  public WsService createWsService()
  {
    return new WsService();
  }

  public WsPort createWsPort()
  {
    return new WsPort();
  }

  public WsPortType createWsPortType()
  {
    return new WsPortType();
  }

  public WsOperation createWsOperation()
  {
    return new WsOperation();
  }

  public WsParameter createWsParameter()
  {
    return new WsParameter();
  }

  public Property createProperty()
  {
    return new Property();
  }

  public Feature createFeature()
  {
    return new Feature();
  }

  /**
   * The returned object's lists are still null until their getters create them.
   */
  public EnvironmentConfiguration createEnvironmentConfiguration()
  {
    return new EnvironmentConfiguration();
  }

  public WebServiceConfigGeneration createWebServiceConfigGeneration()
  {
    return new WebServiceConfigGeneration();
  }
}
