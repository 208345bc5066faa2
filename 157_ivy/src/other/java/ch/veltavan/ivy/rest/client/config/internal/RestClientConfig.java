/*
 * Editable view of one REST client entry that keeps wrapper lists in step with the underlying
 * model. The constructor wraps each property and feature of the model's configuration into
 * RestProperty and RestFeature objects. Add and remove methods then update both the wrapper list
 * and the model list, and each effective change calls setChanged on the owning RestClients. Most
 * setters compare with the current value first and skip the change notice when nothing differs.
 * Equality and hashing rest on the stored UUID string alone.
 */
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
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RestClientConfig implements IRestClientConfig
{
  /**
   * RestClients.addNewRestClient passes this as the initial URI.
   */
  static final String DEFAULT_URI = "http://localhost/";

  private RestClient model;
  private RestClients restClients;
  private Configuration configuration;
  
  /**
   * Wrapper list parallel to configuration.getProperties(); removals map a wrapper back to its
   * model object, so both lists must hold the same entries.
   */
  private List<IRestProperty> properties = new ArrayList<>();
  private List<IRestFeature> features = new ArrayList<>();
  
  /**
   * Slave Constructor to {@link RestClients}, 
   * therefore we need access to its methods. 
   */
  static RestClientConfig createNew(RestClients restClients, NewRestClientBuilder.ClientInit init) {
    // The new model gets the init UUID and an empty name; a blank init URI leaves the
    // configuration's URI as the model set it, and each feature class string becomes a Feature
    // entry.
    RestClient newModel = createRestClient(init.uuid);
    var conf = newModel.getConfiguration();
    if (StringUtils.isNotBlank(init.uri)) {
      conf.setUri(init.uri);
    }
    List<Feature> restFeatures = init.features.stream()
            .map(Feature::new)
            .collect(Collectors.toList());
    conf.getFeatures().addAll(restFeatures);
    return new RestClientConfig(restClients, newModel);
  }
  
  private static RestClient createRestClient(UUID id) {
    RestClient newModel = new RestClient();
    newModel.setUuid(id.toString());
    newModel.setName(""); // user must set a name
    return newModel;
  }

  RestClientConfig(RestClients restClients, RestClient model) {
    // Uses the configuration object held by the model, so edits through this wrapper land in the
    // model that RestClients serializes.
    this(restClients, model, model.getConfiguration());
  }
  
  private RestClientConfig(RestClients restClients, RestClient model, Configuration configuration) {
    this.restClients = restClients;
    this.model = model;
    this.configuration = configuration;

    // Properties and features are wrapped once here; later additions append to both lists rather
    // than rebuilding them.
    properties = configuration.getProperties().stream()
            .map(this::modelToInterface)
            .collect(Collectors.toList());
    features = configuration.getFeatures().stream()
            .map(this::modelToInterface)
            .collect(Collectors.toList());
  }
  
  @Override
  public void setName(String name) {
    // An empty name is rejected, and setting the current name sends no change notice.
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
  public URI getIcon()
  {
    String iconStrUri = model.getIcon();
    // A null stored icon maps to null; a malformed stored string makes URI.create throw
    // IllegalArgumentException.
    if (iconStrUri == null)
    {
      return null;
    }
    return URI.create(iconStrUri);
  }

  @Override
  public void setIcon(URI icon)
  {
    String iconStrUri = null;
    if (icon != null)
    {
      // Stored in ASCII form, so non-ASCII characters are kept percent-escaped; a null icon clears
      // the stored value.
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
  public UUID getId()
  {
    // A missing UUID yields null; a malformed string makes UUID.fromString throw
    // IllegalArgumentException.
    return Optional.ofNullable(model.getUuid())
      .map(UUID::fromString)
      .orElse(null);
  }

  @Override
  public String getName()
  {
    return model.getName();
  }
  
  @Override
  public String getDescription()
  {
    return model.getDescription();
  }
  
  @Override
  public String getUri() {
    return configuration.getUri();
  }
  
  @Override
  public void setUri(String uri) {
    API.checkParameterNotNull(uri, "uri");
    if (!Objects.equals(configuration.getUri(), uri)) {
      configuration.setUri(uri);
      restClients.setChanged(this);
    }
  }
  
  RestClient getModel() {
    return model;
  }
  
  @Override
  public List<IRestProperty> getProperties() {
    // Returns a read-only snapshot, so later adds or removes do not show in a list already handed
    // out.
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
   * Duplicate names, compared exactly, are rejected before anything is modified.
   */
  private void addProperty(String name, String value, boolean isPassword) {
    API.checkParameterNotEmpty(name, "name");
    API.checkParameterNotNull(value, "value");
    
    if (hasProperty(name)) {
      throw new IllegalArgumentException("Property with name '"+name+"' already exists");
    }
    
    var property = new Property();
    property.setName(name);
    // A password value is stored through setPassword and any other value through setRaw.
    if (isPassword) {
      property.setPassword(value);
    }
    else {
      property.setRaw(value);
    }
    
    properties.add(new RestProperty(restClients, property));
    
    // The wrapper and the model entry are appended in the same step, keeping both lists parallel.
    configuration.getProperties().add(property);
    restClients.setChanged(this);
  }
  
  @Override
  public void removeProperty(IRestProperty propertyToRemove) {
    // Equality requires the same class, so a removal only happens for a RestProperty; the model
    // held by the argument is then removed from the configuration list.
    boolean result = properties.remove(propertyToRemove);
    if (result) {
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
    
    // Feature classes are unique per client, so adding the same class string a second time throws.
    if (hasFeature(featureClass)) {
      throw new IllegalArgumentException("Feature with class '"+featureClass+"' already exists");
    }
    
    var feature = new Feature(featureClass);
    
    features.add(new RestFeature(feature));
    
    configuration.getFeatures().add(feature);
    restClients.setChanged(this);
  }
  
  @Override
  public void removeFeature(IRestFeature feature) {
    // Removal uses RestFeature equality by class string; the argument's own model is then removed
    // from the configuration.
    boolean result = features.remove(feature);
    if (result) {
      Feature featureModel = ((RestFeature) feature).getModel();
      configuration.getFeatures().remove(featureModel);
      restClients.setChanged(this);
    }
  }
  
  /**
   * Creates a new wrapper on each call without adding it to any list.
   */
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
    // Searches a snapshot; when several entries share a name, for example after loading a file,
    // any one of them may be returned.
    return getProperties().stream()
            .filter(property -> Objects.equals(property.getName(), name))
            .findAny();
  }
  
  @Override
  public boolean hasFeature(String featureClass) {
    return getFeature(featureClass).isPresent();
  }
  
  @Override
  public Optional<IRestFeature> getFeature(String featureClass)  {
    return getFeatures().stream()
            .filter(feature -> Objects.equals(feature.getClazz(), featureClass))
            .findAny();
  }
  
  @Override
  public OpenApiConfig getOpenApi() {
    return model.getOpenApi();
  }
  
  @Override
  public void setOpenApi(OpenApiConfig config) {
    // Compared with Objects.equals, so whether an equal but distinct config object causes a change
    // notice depends on OpenApiConfig.equals.
    if (Objects.equals(model.getOpenApi(), config)) {
      return;
    }
    model.setOpenApi(config);
    restClients.setChanged(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    
    if (obj == null)
    {
      return false;
    }
    
    if (getClass() != obj.getClass())
    {
      return false;
    }
    
    RestClientConfig other = (RestClientConfig) obj;
    // Two configs whose stored UUID strings are both null compare equal.
    return new EqualsBuilder()
            .append(model.getUuid(), other.model.getUuid()) // id compare is enough
            .isEquals();
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(3, 17)
        .append(model.getUuid()) // id hash is enough
        .toHashCode();
  }
  
  @Override
  public String toString()
  {
    // A freshly created client prints with an empty name before its id.
    return getName() + " /id=" + getId();
  }
}
