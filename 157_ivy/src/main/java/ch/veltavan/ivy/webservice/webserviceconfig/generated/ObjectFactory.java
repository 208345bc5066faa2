package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the ch.veltavan.ivy.webservice.webserviceconfig.generated package.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes
   * for package: ch.veltavan.ivy.webservice.webserviceconfig.generated
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link WebServiceConfigurationNode }
   * 
   */
  public WebServiceConfigurationNode createWebServiceConfigurationNode() {
    // Every factory method returns a new, empty instance, and nothing is shared between calls.
    // WebServiceConfigurationNode carries XmlRootElement, so it can be unmarshalled directly as a
    // document root.
    return new WebServiceConfigurationNode();
  }

  /**
   * Create an instance of {@link WebServiceConfig }
   * 
   */
  public WebServiceConfig createWebServiceConfig() {
    return new WebServiceConfig();
  }

  /**
   * Create an instance of {@link SessionManagerElement }
   * 
   */
  public SessionManagerElement createSessionManagerElement() {
    return new SessionManagerElement();
  }

  /**
   * Create an instance of {@link WebServiceVersion }
   * 
   */
  public WebServiceVersion createWebServiceVersion() {
    return new WebServiceVersion();
  }

  /**
   * Create an instance of {@link WebServiceEndPoint }
   * 
   */
  public WebServiceEndPoint createWebServiceEndPoint() {
    return new WebServiceEndPoint();
  }

  /**
   * Create an instance of {@link EnvironmentConfiguration }
   * 
   */
  public EnvironmentConfiguration createEnvironmentConfiguration() {
    return new EnvironmentConfiguration();
  }

  /**
   * Create an instance of {@link WebServiceConfigGeneration }
   * 
   */
  public WebServiceConfigGeneration createWebServiceConfigGeneration() {
    return new WebServiceConfigGeneration();
  }

  /**
   * Create an instance of {@link Authentication }
   * 
   */
  public Authentication createAuthentication() {
    return new Authentication();
  }

  /**
   * Create an instance of {@link LinkedList }
   * 
   */
  public LinkedList createLinkedList() {
    // LinkedList is the only concrete class in the abstract collection chain, so it is the one
    // that can be created here.
    return new LinkedList();
  }

}
