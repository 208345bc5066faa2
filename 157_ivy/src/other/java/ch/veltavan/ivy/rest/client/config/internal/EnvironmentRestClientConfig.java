/*
 * Provides an environment-specific view of a REST client, backed by one EnvironmentConfiguration
 * entry inside the shared RestClient model. createNew appends a new entry to the default
 * configuration's model and seeds it with a copy of the default URI, feature classes and
 * properties. After that, the copies are independent of the default. The inherited accessors act
 * on the environment's own Configuration, and getDefaultConfiguration finds the matching default
 * config again through RestClients.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.rest.client.config.internal.model.Configuration;
import ch.veltavan.ivy.rest.client.config.internal.model.EnvironmentConfiguration;
import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.internal.model.ObjectFactory;
import ch.veltavan.ivy.rest.client.config.internal.model.Property;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.restricted.IDefaultRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IEnvironmentRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EnvironmentRestClientConfig extends RestClientConfig implements IEnvironmentRestClientConfig {

  private EnvironmentConfiguration environmentConfig;

  static EnvironmentRestClientConfig createNew(DefaultRestClientConfig defaultRestClientConfig, String environmentName) {
    ObjectFactory objectFactory = defaultRestClientConfig.restClients.getProvider().getObjectFactory();
    EnvironmentConfiguration environmentConfig = objectFactory.createEnvironmentConfiguration();
    // The entry is added to the model's list first and filled afterwards; since the list holds the
    // same object, the later setters still reach it.
    defaultRestClientConfig.model.getEnvironmentConfigurations().add(environmentConfig);
    environmentConfig.setEnvironment(environmentName);
    Configuration configuration = objectFactory.createConfiguration();
    environmentConfig.setConfiguration(configuration);
    configuration.setUri(defaultRestClientConfig.getUri());

    // Only the feature class is copied, giving the environment its own Feature objects instead of
    // shared references.
    for (IRestFeature feature : defaultRestClientConfig.getFeatures()) {
      Feature envFeature = objectFactory.createFeature();
      envFeature.setClazz(feature.getClazz());
      configuration.getFeatures().add(envFeature);
    }

    for (IRestProperty property : defaultRestClientConfig.getProperties()) {
      Property envProperty = objectFactory.createProperty();
      envProperty.setName(property.getName());
      envProperty.setPassword(property.isPassword());
      envProperty.setValue(property.getValue());
      configuration.getProperties().add(envProperty);
    }

    // The change is reported against the default configuration, since it owns the model that was
    // modified.
    defaultRestClientConfig.restClients.setChanged(defaultRestClientConfig);
    return new EnvironmentRestClientConfig(defaultRestClientConfig.restClients, defaultRestClientConfig.model, environmentConfig);
  }

  EnvironmentRestClientConfig(RestClients restClients, RestClient model, EnvironmentConfiguration environmentConfig) {
    // Passing the environment's Configuration to the superclass makes inherited getters and
    // setters operate on this environment's settings instead of the default ones.
    super(restClients, model, environmentConfig.getConfiguration());
    this.environmentConfig = environmentConfig;
  }

  @Override
  public String getEnvironment() {
    return environmentConfig.getEnvironment();
  }

  @Override
  public IDefaultRestClientConfig getDefaultConfiguration() {
    // Selects the default config that wraps this exact model instance (identity comparison). get()
    // throws NoSuchElementException if none is registered in RestClients.
    return restClients.getRestClients().stream()
      .map(client -> (DefaultRestClientConfig) client)
      .filter(client -> client.model == model)
      .findAny()
      .get();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final EnvironmentRestClientConfig other = (EnvironmentRestClientConfig) obj;
    // Two views are equal only if the superclass fields are equal and both point to equal
    // environment entries, and hashCode below combines the same parts so the two stay consistent.
    return new EqualsBuilder()
    .appendSuper(super.equals(obj))
    .append(this.environmentConfig, other.environmentConfig)
    .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().appendSuper(super.hashCode())
    .append(this.environmentConfig)
    .toHashCode();
  }
}
