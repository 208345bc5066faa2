/*
 * JAXB registry with one factory method per model type, each returning a new empty instance.
 * Feature is the exception: it is built by passing null to its constructor.
 */
package ch.veltavan.ivy.rest.client.config.internal.model;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory 
{
  public ObjectFactory() 
  {
  }

  public RestClients createRestClients() {
    return new RestClients();
  }
  
  public RestClient createRestClient() {
    return new RestClient();
  }
  
  public Feature createFeature() {
    return new Feature(null);
  }
  
  public Configuration createConfiguration() {
    return new Configuration();
  }
  
  public Property createProperty() {
    return new Property();
  }
  
  public EnvironmentConfiguration createEnvironmentConfiguration() {
    return new EnvironmentConfiguration();
  }
}
