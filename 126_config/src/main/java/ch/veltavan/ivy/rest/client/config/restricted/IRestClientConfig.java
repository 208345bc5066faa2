/*
 * An editable view of one REST client configuration: identity, name, description, icon, base URI,
 * properties, features and OpenAPI settings, plus a link back to the owning collection. Properties
 * are added as plain or password entries; ClientProperties.config later leaves the password
 * entries out. Features are addressed by class name, as with IRestFeature.JSON_FEATURE_NAME.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface IRestClientConfig
{
  UUID getId();

  IRestClients getRestClients();
  
  String getName();

  /**
   * @return the unique key of this REST client configuration: its name, under which it stands in
   *         the configuration file
   */
  default String getKey()
  {
    return getName();
  }
  
  void setName(String name);
  
  String getDescription();
  
  void setDescription(String description);
  
  URI getIcon();

  void setIcon(URI icon);
  
  String getUri();
  
  void setUri(String uri);
  
  List<IRestProperty> getProperties();
  
  Optional<IRestProperty> getProperty(String name);
  
  void addProperty(String name, String value);
  
  void addPasswordProperty(String name, String value);
  
  void removeProperty(IRestProperty property);
  
  List<IRestFeature> getFeatures();
  
  boolean hasFeature(String clazz);
  
  Optional<IRestFeature> getFeature(String name);
  
  void addFeature(String clazz);
  
  void removeFeature(IRestFeature feature);
  
  OpenApiConfig getOpenApi();
  
  void setOpenApi(OpenApiConfig config);
}
