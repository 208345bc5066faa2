/*
 * Wraps a REST client model and its default configuration, and manages the per-environment
 * configurations stored inside that model. New clients are built by createNew, which fills in a
 * random UUID, an empty name, the default URI, a JSON feature and a property that disables failing
 * on unknown JSON properties. Each change made through a setter or an add/remove of an environment
 * is reported to the owning RestClients via setChanged. Environment views are rebuilt from the
 * model on every lookup, so they always reflect the current list.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.rest.client.RestClientProperty;
import ch.veltavan.ivy.rest.client.config.internal.model.EnvironmentConfiguration;
import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.internal.model.ObjectFactory;
import ch.veltavan.ivy.rest.client.config.internal.model.Property;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.restricted.IDefaultRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IEnvironmentRestClientConfig;
import ch.veltavan.util.IvyRuntimeException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.codec.binary.StringUtils;

public class DefaultRestClientConfig extends RestClientConfig implements IDefaultRestClientConfig {
  private static final URI DEFAULT_URI = initDefaultUri();

  /**
   * Any URISyntaxException from the fixed literal is wrapped in the unchecked IvyRuntimeException
   * so it can initialise a static field.
   */
  private static URI initDefaultUri() {
    try {
      return new URI("http://localhost/");
    }
    catch (URISyntaxException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * The object factory comes from the RestClients provider, so the new model is created by the
   * same factory as the rest of the configuration tree.
   */
  static DefaultRestClientConfig createNew(RestClients restClients) {
    ObjectFactory jaxbFactory = restClients.getProvider().getObjectFactory();
    RestClient newModel = jaxbFactory.createRestClient();
    // A random UUID gives the new client its identity, while the empty name must be replaced later
    // via setName.
    newModel.setUuid(UUID.randomUUID().toString());
    newModel.setName("");
    newModel.setConfiguration(jaxbFactory.createConfiguration());
    newModel.getConfiguration().setUri(DEFAULT_URI.toString());
    Feature jsonFeature = new Feature();
    jsonFeature.setClazz("ch.veltavan.ivy.rest.client.mapper.JsonFeature");
    newModel.getConfiguration().getFeatures().add(jsonFeature);
    newModel.getConfiguration().getProperties().add(dontFailOnUnknownProperty());
    return new DefaultRestClientConfig(restClients, newModel);
  }

  private static Property dontFailOnUnknownProperty() {
    Property unknownProps = new Property();
    unknownProps.setName(RestClientProperty.JSON.FAIL_ON_UNKNOWN_PROPERTIES);
    // The password flag is false, so the value "false" is stored as plain text.
    unknownProps.setPassword(Boolean.FALSE);
    unknownProps.setValue(Boolean.FALSE.toString());
    return unknownProps;
  }

  DefaultRestClientConfig(RestClients restClients, RestClient model) {
    super(restClients, model, model.getConfiguration());
  }

  @Override
  public void setName(String name) {
    // Empty names are rejected; the model is written and the change reported only when the name
    // actually differs, so setting the same name twice fires no change.
    API.checkParameterNotEmpty(name, "name");
    if (!Objects.equals(model.getName(), name)) {
      model.setName(name);
      restClients.setChanged(this);
    }
  }

  @Override
  public void setDescription(String description) {
    // Null is rejected but an empty description is accepted.
    API.checkParameterNotNull(description, "description");
    if (!Objects.equals(model.getDescription(), description)) {
      model.setDescription(description);
      restClients.setChanged(this);
    }
  }

  @Override
  public IEnvironmentRestClientConfig createEnvironmentConfiguration(String environment) {
    // Duplicate environment names are refused so that the name-keyed lookup stays unambiguous.
    if (findEnvironmentConfiguration(environment) != null) {
      throw new IllegalStateException("Environment "+environment+" already exists.");
    }
    return EnvironmentRestClientConfig.createNew(this, environment);
  }

  @Override
  public IEnvironmentRestClientConfig findEnvironmentConfiguration(String environment) {
    // Returns null when no environment of that name exists, because the map is rebuilt on each
    // call.
    return getEnvironmentConfigurations().get(environment);
  }

  @Override
  public void removeEnvironmentConfiguration(IEnvironmentRestClientConfig restClientConfiguration) {
    Iterator<EnvironmentConfiguration> iterator = model.getEnvironmentConfigurations().iterator();
    while (iterator.hasNext()) {
      EnvironmentConfiguration envConfig = iterator.next();
      // Matches by environment name rather than by object identity, removes only the first match
      // and reports the change; if no entry matches, nothing happens and no change is reported.
      if (StringUtils.equals(envConfig.getEnvironment(), restClientConfiguration.getEnvironment())) {
        iterator.remove();
        this.restClients.setChanged(this);
        return;
      }
    }
  }

  @Override
  public Map<String, IEnvironmentRestClientConfig> getEnvironmentConfigurations() {
    // A fresh map of new wrappers is built on each call; the wrappers share this model, so edits
    // through them change it. If two entries had the same name, the later one would replace the
    // earlier in the map.
    Map<String, IEnvironmentRestClientConfig> environmentConfigs = new HashMap<>();
    for (EnvironmentConfiguration envConfig : model.getEnvironmentConfigurations()) {
      environmentConfigs.put(envConfig.getEnvironment(), new EnvironmentRestClientConfig(restClients, model, envConfig));
    }
    return environmentConfigs;
  }
}
