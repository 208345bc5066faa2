/*
 * Provides an editable view of one REST client entry, wrapping its serializable RestClient model
 * and the Configuration inside it. Each setter compares the new value with the stored one. Only
 * when the value differs does it write the model and report the change to the owning RestClients.
 * Properties and features are held twice, as model objects in the configuration and as wrapper
 * objects in local lists built by the constructor; adding and removing update both lists together.
 * Equality is by the model's UUID string.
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
   * RestClients.addNewRestClient uses this as the starting base URI of a new client.
   */
  static final String DEFAULT_URI = "http://localhost/";
  private final RestClient model;
  private final RestClients restClients;
  private final Configuration configuration;
  private List<IRestProperty> properties = new ArrayList<>();
  private List<IRestFeature> features = new ArrayList<>();

  /**
   * A blank or absent uri leaves the new Configuration's own uri untouched, and each feature class
   * name becomes a Feature. The result is not registered anywhere here; RestClients.addClient does
   * that.
   */
  static RestClientConfig createNew(RestClients restClients, NewRestClientBuilder.ClientInit init)
  {
    RestClient newModel = createRestClient(init.uuid);
    Configuration conf = newModel.getConfiguration();
    if (StringUtils.isNotBlank(init.uri))
    {
      conf.setUri(init.uri);
    }
    // Unlike addFeature, no duplicate check is made here, so repeated class names in init.features
    // are all kept.
    List<Feature> restFeatures = init.features.stream().map(Feature::new).collect(Collectors.toList());
    conf.getFeatures().addAll(restFeatures);
    return new RestClientConfig(restClients, newModel);
  }

  private static RestClient createRestClient(UUID id)
  {
    RestClient newModel = new RestClient();
    // init.uuid must not be null, or toString throws a NullPointerException.
    newModel.setUuid(id.toString());
    // The name starts empty, even though setName rejects empty names.
    newModel.setName("");
    return newModel;
  }

  RestClientConfig(RestClients restClients, RestClient model)
  {
    this(restClients, model, model.getConfiguration());
  }

  private RestClientConfig(RestClients restClients, RestClient model, Configuration configuration)
  {
    this.restClients = restClients;
    this.model = model;
    this.configuration = configuration;
    // Wrappers are built once here; later edits made directly on the configuration's lists are not
    // reflected in properties or features.
    this.properties = configuration.getProperties().stream().map(this::modelToInterface).collect(Collectors.toList());
    this.features = configuration.getFeatures().stream().map(this::modelToInterface).collect(Collectors.toList());
  }

  @Override
  public void setName(String name)
  {
    API.checkParameterNotEmpty(name, "name");
    // Setting an equal value does nothing and does not mark the owner changed; the same pattern
    // holds for every setter below.
    if (!Objects.equals(model.getName(), name))
    {
      model.setName(name);
      restClients.setChanged(this);
    }
  }

  @Override
  public void setDescription(String description)
  {
    API.checkParameterNotNull(description, "description");
    if (!Objects.equals(model.getDescription(), description))
    {
      model.setDescription(description);
      restClients.setChanged(this);
    }
  }

  @Override
  public URI getIcon()
  {
    String iconStrUri = model.getIcon();
    if (iconStrUri == null)
    {
      return null;
    }
    // URI.create throws IllegalArgumentException if the stored string is not a valid URI.
    return URI.create(iconStrUri);
  }

  @Override
  public void setIcon(URI icon)
  {
    String iconStrUri = null;
    if (icon != null)
    {
      // The icon is stored in ASCII form, so non-ASCII characters become percent-encoded; null
      // clears it.
      iconStrUri = icon.toASCIIString();
    }
    if (!Objects.equals(model.getIcon(), iconStrUri))
    {
      model.setIcon(iconStrUri);
      restClients.setChanged(this);
    }
  }

  @Override
  public RestClients getRestClients()
  {
    return restClients;
  }

  @Override
  public UUID getId()
  {
    // A null uuid gives null, while a string that is not a UUID makes UUID.fromString throw.
    return Optional.ofNullable(model.getUuid()).map(UUID::fromString).orElse(null);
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
  public String getUri()
  {
    return configuration.getUri();
  }

  @Override
  public void setUri(String uri)
  {
    API.checkParameterNotNull(uri, "uri");
    if (!Objects.equals(configuration.getUri(), uri))
    {
      configuration.setUri(uri);
      restClients.setChanged(this);
    }
  }

  public RestClient getModel()
  {
    return model;
  }

  @Override
  public List<IRestProperty> getProperties()
  {
    // Returns a read-only snapshot: later additions are not visible in it, and callers cannot
    // change the internal list.
    return Collections.unmodifiableList(new ArrayList<>(properties));
  }

  @Override
  public void addProperty(String name, String value)
  {
    addProperty(name, value, false);
  }

  @Override
  public void addPasswordProperty(String name, String value)
  {
    addProperty(name, value, true);
  }

  private void addProperty(String name, String value, boolean isPassword)
  {
    API.checkParameterNotEmpty(name, "name");
    API.checkParameterNotNull(value, "value");
    // Names are compared exactly, case included, against the current wrappers, and a duplicate is
    // rejected before anything is changed.
    if (hasProperty(name))
    {
      throw new IllegalArgumentException("Property with name '" + name + "' already exists");
    }
    Property property = new Property();
    property.setName(name);
    // Only one field of the Property is set: the password field for passwords, the raw field
    // otherwise.
    if (isPassword)
    {
      property.setPassword(value);
    }
    else
    {
      property.setRaw(value);
    }
    // The wrapper and the model are added together so that the two lists stay aligned.
    properties.add(new RestProperty(restClients, property));
    configuration.getProperties().add(property);
    restClients.setChanged(this);
  }

  @Override
  public void removeProperty(IRestProperty propertyToRemove)
  {
    // Removal depends on the wrapper's equals. The cast assumes the argument is a RestProperty,
    // which holds for objects handed out by this class.
    if (properties.remove(propertyToRemove))
    {
      Property propertyModel = ((RestProperty) propertyToRemove).getModel();
      configuration.getProperties().remove(propertyModel);
      restClients.setChanged(this);
    }
  }

  @Override
  public List<IRestFeature> getFeatures()
  {
    return Collections.unmodifiableList(new ArrayList<>(features));
  }

  @Override
  public void addFeature(String featureClass)
  {
    API.checkParameterNotEmpty(featureClass, "featureClass");
    // Feature classes are compared as exact strings.
    if (hasFeature(featureClass))
    {
      throw new IllegalArgumentException("Feature with class '" + featureClass + "' already exists");
    }
    Feature feature = new Feature(featureClass);
    features.add(new RestFeature(feature));
    configuration.getFeatures().add(feature);
    restClients.setChanged(this);
  }

  @Override
  public void removeFeature(IRestFeature feature)
  {
    if (features.remove(feature))
    {
      Feature featureModel = ((RestFeature) feature).getModel();
      configuration.getFeatures().remove(featureModel);
      restClients.setChanged(this);
    }
  }

  /**
   * Each call creates a new wrapper around the same model object.
   */
  public IRestProperty modelToInterface(Property property)
  {
    return new RestProperty(restClients, property);
  }

  public IRestFeature modelToInterface(Feature feature)
  {
    return new RestFeature(feature);
  }

  private boolean hasProperty(String name)
  {
    return getProperty(name).isPresent();
  }

  @Override
  public Optional<IRestProperty> getProperty(String name)
  {
    // Searches a fresh copy of the list; if the loaded file holds two properties with the same
    // name, either one may be returned.
    return getProperties().stream().filter(property -> Objects.equals(property.getName(), name)).findAny();
  }

  @Override
  public boolean hasFeature(String featureClass)
  {
    return getFeature(featureClass).isPresent();
  }

  @Override
  public Optional<IRestFeature> getFeature(String featureClass)
  {
    return getFeatures().stream().filter(feature -> Objects.equals(feature.getClazz(), featureClass)).findAny();
  }

  @Override
  public OpenApiConfig getOpenApi()
  {
    return model.getOpenApi();
  }

  @Override
  public void setOpenApi(OpenApiConfig config)
  {
    // Whether a change is detected depends on OpenApiConfig's equals.
    if (Objects.equals(model.getOpenApi(), config))
    {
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
    // Only the uuid string counts, so two wrappers of different models that share a uuid are
    // equal, and so are two with null uuids.
    return new EqualsBuilder()
            .append(this.model.getUuid(), other.model.getUuid())
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // The hash uses the same single field as equals, keeping the two consistent.
    return new HashCodeBuilder(3, 17)
            .append(this.model.getUuid())
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return getName() + " /id=" + getId();
  }

}
