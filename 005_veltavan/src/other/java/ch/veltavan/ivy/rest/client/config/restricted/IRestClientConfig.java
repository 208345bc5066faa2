package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;

import java.net.URI;
import java.util.List;
import java.util.Optional;

public interface IRestClientConfig {

  /**
   * The unique identifier of the REST client, consisting of the
   * {@link IProjectDataModel} name and the name of the specific REST client. Can be used to change the name of the
   * REST Client in {@link IRestClients#getRestClients()}.
   *
   * @return the unique key for this REST client configuration
   */
  String getKey();

  /**
   * the client's model
   * @return the client's model
   */
  IRestClients getRestClients();

  /**
   * The name to identify the client within a project.
   * @return the unique name
   */
  String getName();

  /**
   * The {@link IRestClient#getName()}
   * @param name of the client
   */
  void setName(String name);

  /**
   * An optional description of the REST Client.
   *
   * @return he description of the REST Client
   */
  String getDescription();

  /**
   * An optional description of the REST Client.
   *
   * @param description An optional description of the REST Client.
   */
  void setDescription(String description);

  /**
   * URI which points to an icon to be used in the REST Client Browser
   *
   * @return URI which points to an icon to be used in the REST Client Browser
   */
  URI getIcon();

  /**
   * URI which points to an icon to be used in the REST Client Browser
   *
   * @param icon URI which points to an icon to be used in the REST Client Browser
   */
  void setIcon(URI icon);

  /**
   * The URI for this REST client used as `WebTarget` to executed requests.
   *
   * @return The URI for this REST client used to create `WebTarget` to execute requests.
   */
  String getUri();

  /**
   * The URI for this REST client used as `WebTarget` to executed requests.
   *
   * @param uri The URI for this REST client used as `WebTarget` to executed requests.
   */
  void setUri(String uri);

  /**
   * The list can include password properties; ClientProperties.config uses
   * IRestProperty.isPassword to leave them out.
   */
  List<IRestProperty> getProperties();

  Optional<IRestProperty> getProperty(String name);

  void addProperty(String name, String value);

  /**
   * Stored like addProperty but marked as a password, so ClientProperties.config does not hand
   * this value on as a path template.
   */
  void addPasswordProperty(String name, String value);

  void removeProperty(IRestProperty properyToRemove);

  /**
   * Features are configured by class name, which is the same string hasFeature and addFeature
   * take.
   */
  List<IRestFeature> getFeatures();

  /**
   * Matches by feature class name, the same string given to addFeature.
   */
  boolean hasFeature(String featureClass);

  Optional<IRestFeature> getFeature(String name);

  void addFeature(String featureClass);

  void removeFeature(IRestFeature feature);

  /**
   * configuration of the REST-Client's OpenAPI
   *
   * @return the current openApi
   */
  OpenApiConfig getOpenApi();

  /**
   * Use to overwrite the OpenAPI-Config for REST-Client of this project during design-time for the architect's
   * convenience and to remove inconsistencies during development and runtime.
   *
   * @param openApi overwrite during runtime
   */
  void setOpenApi(OpenApiConfig openApi);

}
