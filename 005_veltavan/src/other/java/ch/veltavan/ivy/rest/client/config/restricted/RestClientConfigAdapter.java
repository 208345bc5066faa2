/*
 * Implements IRestClientConfig with no behavior: getters return null, empty lists,
 * Optional.empty() or false, and every setter, add and remove method does nothing. A subclass
 * overrides only the methods it needs.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class RestClientConfigAdapter implements IRestClientConfig {

  @Override
  public String getKey() {
    // Callers get null here and from the other object getters, so they must check before use.
    return null;
  }

  @Override
  public IRestClients getRestClients() {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void setName(String name) {
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public void setDescription(String description) {
  }

  @Override
  public URI getIcon() {
    return null;
  }

  @Override
  public void setIcon(URI icon) {
  }

  @Override
  public String getUri() {
    return null;
  }

  @Override
  public void setUri(String uri) {
  }

  @Override
  public List<IRestProperty> getProperties() {
    // The result is an empty list rather than null, so ClientProperties.config over this adapter
    // yields an empty template map.
    return Collections.emptyList();
  }

  @Override
  public Optional<IRestProperty> getProperty(String name) {
    return Optional.empty();
  }

  /**
   * Added properties are dropped, so getProperties stays empty afterwards.
   */
  @Override
  public void addProperty(String name, String value) {
  }

  @Override
  public void addPasswordProperty(String name, String value) {
  }

  @Override
  public void removeProperty(IRestProperty properyToRemove) {
  }

  @Override
  public List<IRestFeature> getFeatures() {
    return Collections.emptyList();
  }

  @Override
  public boolean hasFeature(String featureClass) {
    // Returns false for any name, matching the empty feature list.
    return false;
  }

  @Override
  public Optional<IRestFeature> getFeature(String name) {
    return Optional.empty();
  }

  @Override
  public void addFeature(String featureClass) {
  }

  @Override
  public void removeFeature(IRestFeature feature) {
  }

  @Override
  public OpenApiConfig getOpenApi() {
    // Returns null, unlike the list getters, which return empty collections.
    return null;
  }

  @Override
  public void setOpenApi(OpenApiConfig config) {
  }

}
