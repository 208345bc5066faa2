package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface in the
 * ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of the Java representation for Jakarta XML Binding derived
 * content. The Jakarta XML Binding framework may utilize methods in this class to instantiate Jakarta XML Binding derived content.
 */
@XmlRegistry
public class ObjectFactory {

  /** Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
   * ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml */
  public ObjectFactory() {
  }

  /** Create an instance of {@link RestClients } */
  public RestClients createRestClients() {
    // Factory methods for each bound type of this package; a binding that is created from the
    // package name finds the types through this registry.
    return new RestClients();
  }

  /** Create an instance of {@link RestClient } */
  public RestClient createRestClient() {
    return new RestClient();
  }

  /** Create an instance of {@link Configuration } */
  public Configuration createConfiguration() {
    return new Configuration();
  }

  /** Create an instance of {@link Property } */
  public Property createProperty() {
    return new Property();
  }

  /**
   * Feature needs a factory method here like the other types so that it is known to such a
   * binding.
   */
  public Feature createFeature() {
      return new Feature();
  }
  
  /** Create an instance of {@link EnvironmentConfiguration } */
  public EnvironmentConfiguration createEnvironmentConfiguration() {
    return new EnvironmentConfiguration();
  }

}
