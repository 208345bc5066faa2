package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * A single web service client configuration. It exposes the generated YAML entry through getConfig
 * and the WSDL features, properties and ports built on it.
 */
public interface IWebServiceConfig {

  /**
   * Sorts configs by key, with a null config first. Keys are compared in natural String order, so
   * a non-null config whose getKey returns null makes the comparison throw a NullPointerException.
   */
  public static final Comparator<IWebServiceConfig> KEY_COMPARATOR =
          Comparator.nullsFirst(Comparator.comparing(IWebServiceConfig::getKey));

  /**
   * The configs collection this client configuration is reached from.
   */
  IWebserviceConfigs getWebServiceClients();

  /**
   * @return the legacy ID
   */
  @Deprecated
  String getLegacyId();

  /**
   * @return information about the webservice (e.g. name, description, wsdl-url)
   */
  IWebServiceInfo getWebServiceInfo();

  default String getName() { return getWebServiceInfo().getName(); }

  /**
   * Find the port in the webservice description
   *
   * @param name of the port, may be blank for unnamed ports
   * @return a port information or {@code null} if not found
   */
  IWebServicePort findPort(String name);

  /**
   * Yaml generated webservice config
   */
  WsConfig getConfig();

  /**
   * Indicate the the client java class has been generated.
   */
  void clientGenerated();

  /**
   * @return the configuration key used in external config files (like webservice-clients.yaml, service.yaml, ...)
   */
  String getKey();

  /**
   * The configured WSDL features.
   *
   * @return the features, can be empty but never {@code null}
   */
  java.util.List<IWebServiceFeature> getFeatures();

  /**
   * Get the WSDL feature with the given name.
   *
   * @param fullName - the feature full qualified name
   * @return the feature with the given name, empty if no WSDL feature exists with the given name
   */
  Optional<IWebServiceFeature> getFeature(String fullName);

  /**
   * Check if a WSDL feature with the given name exists.
   *
   * @param fullName - the feature full qualified name
   * @return {@code true} if a WSDL feature exists with the given name, {@code false} otherwise
   */
  boolean hasFeature(String fullName);

  /**
   * Add a new WSDL feature with the given name.
   *
   * @param fullName - the feature full qualified name
   * @throws IllegalStateException - if a WSDL feature with the given name already exists
   */
  void addFeature(String fullName);

  /**
   * Remove a WSDL feature.
   *
   * @param feature - the WSDL feature to remove
   */
  void removeFeature(IWebServiceFeature feature);

  /**
   * The configured WSDL properties.
   *
   * @return the properties, can be empty but never {@code null}
   */
  java.util.List<IWebServiceProperty> getProperties();

  /**
   * Get the WSDL property with the given name.
   *
   * @param name - the property name
   * @return the property with the given name, empty if no WSDL property exists with the given name
   */
  Optional<IWebServiceProperty> getProperty(String name);

  /**
   * Add a new WSDL property with the given name.
   *
   * @param name - the property name
   * @param value - the property value
   */
  void addProperty(String name, String value);

  /**
   * Add a new password WSDL property with the given name.
   *
   * @param name - the property name
   * @param value - the property value
   */
  void addPasswordProperty(String name, String value);

  /**
   * Remove a WSDL property.
   *
   * @param property - the WSDL property to remove
   */
  void removeProperty(IWebServiceProperty property);

  /**
   * @return the ports of the webservice
   */
  List<IWebServicePort> getPorts();
}
