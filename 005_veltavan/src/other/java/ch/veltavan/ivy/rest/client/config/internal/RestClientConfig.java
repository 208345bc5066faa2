package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.rest.client.config.internal.model.Configuration;
import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.internal.model.Property;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;
import ch.veltavan.ivy.rest.client.config.restricted.NewRestClientBuilder;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Wraps one RestClient model entry as an editable client configuration owned by a RestClients. At
 * construction it builds wrapper lists for properties and features from the model's Configuration.
 * Every mutator updates both the wrapper list and the model list. It calls
 * restClients.setChanged(this) only when a value actually changes. Equality and the hash code
 * depend on the key alone.
 */
public class RestClientConfig implements IRestClientConfig {

  static final String DEFAULT_URI = "http://localhost/";
  private final RestClient model;
  private final RestClients restClients;
  private final Configuration configuration;

  /**
   * Kept in step with configuration.getProperties(); each entry wraps one model Property.
   */
  private List<IRestProperty> properties = new ArrayList<>();
  private List<IRestFeature> features = new ArrayList<>();

  /**
   * Builds a model with the given key and an empty name. The URI is set only when init.uri is not
   * blank, and one Feature is added for each class name in init.features.
   */
  static RestClientConfig createNew(RestClients restClients, NewRestClientBuilder.ClientInit init) {
    RestClient newModel = createRestClient(init.key);
    Configuration conf = newModel.getConfiguration();
    if (StringUtils.isNotBlank(init.uri)) {
      conf.setUri(init.uri);
    }
    var restFeatures = init.features.stream().map(Feature::new).collect(Collectors.toList());
    conf.getFeatures().addAll(restFeatures);

    return new RestClientConfig(restClients, newModel);
  }

  private static RestClient createRestClient(String key) {
    RestClient newModel = new RestClient();
    newModel.setKey(key);
    newModel.setName("");
    return newModel;
  }

  RestClientConfig(RestClients restClients, RestClient model) {
    this(restClients, model, model.getConfiguration());
  }

  private RestClientConfig(RestClients restClients, RestClient model, Configuration configuration) {
    this.restClients = restClients;
    this.model = model;
    this.configuration = configuration;
    // Wrappers are built once here; later changes must go through the add and remove methods so
    // that both lists stay aligned.
    properties = configuration.getProperties().stream()
      .map(this::modelToInterface)
      .collect(Collectors.toList());
    features = configuration.getFeatures().stream()
      .map(this::modelToInterface)
      .collect(Collectors.toList());
  }

  @Override
  public void setName(String name) {
    // The name must not be empty, while a description only has to be non-null and may be empty.
    API.checkParameterNotEmpty(name, "name");
    if (!Objects.equals(model.getName(), name)) {
      model.setName(name);
      restClients.setChanged(this);
    }
  }

  @Override
  public void setDescription(String description) {
    API.checkParameterNotNull(description, "description");
    if (!Objects.equals(model.getDescription(), description)) {
      model.setDescription(description);
      restClients.setChanged(this);
    }
  }

  @Override
  public URI getIcon() {
    // A stored icon that is not a valid URI makes URI.create throw IllegalArgumentException.
    String iconStrUri = model.getIcon();
    if (iconStrUri == null) {
      return null;
    }
    return URI.create(iconStrUri);
  }

  @Override
  public void setIcon(URI icon) {
    String iconStrUri = null;
    if (icon != null) {
      // The icon is stored in its ASCII-encoded form, so non-ASCII characters are written as
      // percent escapes.
      iconStrUri = icon.toASCIIString();
    }
    if (!Objects.equals(model.getIcon(), iconStrUri)) {
      model.setIcon(iconStrUri);
      restClients.setChanged(this);
    }
  }

  @Override
  public RestClients getRestClients() {
    return restClients;
  }

  @Override
  public String getKey() {
    return model.getKey();
  }

  @Override
  public String getName() {
    return model.getName();
  }

  @Override
  public String getDescription() {
    return model.getDescription();
  }

  @Override
  public String getUri() {
    return configuration.getUri();
  }

  @Override
  public void setUri(String uri) {
    // Null is rejected, but an empty or blank URI is accepted here.
    API.checkParameterNotNull(uri, "uri");
    if (!Objects.equals(configuration.getUri(), uri)) {
      configuration.setUri(uri);
      restClients.setChanged(this);
    }
  }

  public RestClient getModel() {
    return model;
  }

  @Override
  public List<IRestProperty> getProperties() {
    // Returns an unmodifiable copy, so callers cannot change the internal list.
    return Collections.unmodifiableList(new ArrayList<>(properties));
  }

  @Override
  public void addProperty(String name, String value) {
    addProperty(name, value, false);
  }

  @Override
  public void addPasswordProperty(String name, String value) {
    addProperty(name, value, true);
  }

  /**
   * A name that is already present (exact, case-sensitive match) throws IllegalArgumentException.
   * The value goes to the password field or the raw field depending on isPassword.
   */
  private void addProperty(String name, String value, boolean isPassword) {
    API.checkParameterNotEmpty(name, "name");
    API.checkParameterNotNull(value, "value");

    if (hasProperty(name)) {
      throw new IllegalArgumentException("Property with name '" + name + "' already exists");
    }
    Property property = new Property();
    property.setName(name);
    if (isPassword) {
      property.setPassword(value);
    } else {
      property.setRaw(value);
    }
    properties.add(new RestProperty(restClients, property));

    configuration.getProperties().add(property);
    restClients.setChanged(this);
  }

  @Override
  public void removeProperty(IRestProperty propertyToRemove) {
    // Removes the model entry and signals a change only if the wrapper was found; otherwise
    // nothing happens.
    if (properties.remove(propertyToRemove)) {
      Property propertyModel = ((RestProperty) propertyToRemove).getModel();
      configuration.getProperties().remove(propertyModel);
      restClients.setChanged(this);
    }
  }

  @Override
  public List<IRestFeature> getFeatures() {
    return Collections.unmodifiableList(new ArrayList<>(features));
  }

  @Override
  public void addFeature(String featureClass) {
    API.checkParameterNotEmpty(featureClass, "featureClass");

    // Duplicate detection compares class names exactly.
    if (hasFeature(featureClass)) {
      throw new IllegalArgumentException("Feature with class '" + featureClass + "' already exists");
    }
    Feature feature = new Feature(featureClass);
    features.add(new RestFeature(feature));

    configuration.getFeatures().add(feature);
    restClients.setChanged(this);
  }

  @Override
  public void removeFeature(IRestFeature feature) {
    if (features.remove(feature)) {
      Feature featureModel = ((RestFeature) feature).getModel();
      configuration.getFeatures().remove(featureModel);
      restClients.setChanged(this);
    }
  }

  public IRestProperty modelToInterface(Property property) {
    return new RestProperty(restClients, property);
  }

  public IRestFeature modelToInterface(Feature feature) {
    return new RestFeature(feature);
  }

  private boolean hasProperty(String name) {
    return getProperty(name).isPresent();
  }

  @Override
  public Optional<IRestProperty> getProperty(String name) {
    return getProperties()
      .stream()
      .filter(property -> Objects.equals(property.getName(), name))
      .findAny();
  }

  @Override
  public boolean hasFeature(String featureClass) {
    return getFeature(featureClass).isPresent();
  }

  @Override
  public Optional<IRestFeature> getFeature(String featureClass) {
    return getFeatures()
      .stream()
      .filter(feature -> Objects.equals(feature.getClazz(), featureClass))
      .findAny();
  }

  @Override
  public OpenApiConfig getOpenApi() {
    return model.getOpenApi();
  }

  @Override
  public void setOpenApi(OpenApiConfig config) {
    OpenApiConfig current = model.getOpenApi();
    if (Objects.equals(current, config)) {
      return;
    }
    model.setOpenApi(config);
    restClients.setChanged(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    RestClientConfig other = (RestClientConfig) obj;
    // Two configs with the same key are equal even when their names, URIs or features differ; the
    // comparison is case-sensitive.
    return new EqualsBuilder().append(model.getKey(), other.model.getKey()).isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the key only, to match equals; 3 and 17 are the odd seed and multiplier that
    // HashCodeBuilder requires.
    return new HashCodeBuilder(3, 17).append(model.getKey()).toHashCode();
  }

  @Override
  public String toString() {
    // A client named "Crm" with key "crm" prints as "Crm /key=crm".
    return getName() + " /key=" + getKey();
  }

}
