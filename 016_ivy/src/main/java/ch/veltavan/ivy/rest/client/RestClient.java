package ch.veltavan.ivy.rest.client;

import ch.veltavan.ivy.application.config.Meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A REST Client configuration.
 */
public class RestClient
{
  private final String uri;
  private final String name;
  private final UUID uuid;
  private final List<String> features;
  private final Map<String, String> properties;
  private final String description;
  private final Map<String, Meta> metas;

  /**
   * @param uri root path of the REST endpoint
   * @param name of the client
   * @param uuid of the client
   * @param description of this REST Client
   * @param features feature class names
   * @param properties configuration options
   * @param metas breadcrumbs on where this client comes from
   */
  public RestClient(String uri, String name, UUID uuid,
          String description,
          List<String> features,
          Map<String, String> properties,
          Map<String, Meta> metas)
  {
    this.uri = uri;
    this.name = name;
    this.uuid = uuid;
    this.description = description;
    // The collections are stored as given, not copied. The getters return read-only views, so
    // later changes to the passed collections still show through. Builder.toRestClient passes
    // copies of its collections, so calling feature or property on that builder afterwards does
    // not change the built client.
    this.features = features;
    this.properties = properties;
    this.metas = metas;
  }

  public String description()
  {
    return description;
  }

  public String uri()
  {
    return uri;
  }

  public String name()
  {
    return name;
  }

  public UUID uniqueId()
  {
    return uuid;
  }

  public List<String> features()
  {
    return Collections.unmodifiableList(features);
  }

  public Map<String, String> properties()
  {
    return Collections.unmodifiableMap(properties);
  }

  public Map<String, Meta> metas()
  {
    return Collections.unmodifiableMap(metas);
  }

  /**
   * Creates a new REST Client configuration
   *
   * @param name of the REST client
   * @return a builder for the REST client
   */
  public static Builder create(String name)
  {
    return new Builder(name);
  }

  public Builder toBuilder()
  {
    // Copies description, uri, uuid, properties and features, but not metas, so the new builder
    // starts with empty metas. Features pass through feature(), which drops blank names.
    var builder = create(this.name).description(this.description).uri(this.uri).uuid(this.uuid);
    for (var property : properties.entrySet())
    {
      builder.property(property.getKey(), property.getValue());
    }
    for (var feature : features)
    {
      builder.feature(feature);
    }
    return builder;
  }

  @Override
  public int hashCode()
  {
    // Hash and equality use only name, uuid and uri. Description, features, properties and metas
    // are ignored, so clients that differ only in these compare equal.
    return new HashCodeBuilder().append(name).append(uuid).append(uri).toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
     if (this == obj)
     {
       return true;
     }
     if ((obj == null) || (obj.getClass() != this.getClass()))
     {
       return false;
     }
     RestClient otherConfig = (RestClient)obj;
     return new EqualsBuilder()
             .append(name, otherConfig.name)
             .append(uuid, otherConfig.uuid)
             .append(uri, otherConfig.uri)
             .isEquals();
  }

  @Override
  public String toString()
  {
    // Shows only the uri, not the name.
    return new StringBuilder("Rest Client [url=")
            .append(uri)
            .append("]")
            .toString();
  }

  /**
   * Builds a REST Client configuration.
   */
  public static final class Builder
  {
    private final String name;
    private String uri;
    private UUID uuid;
    private String description;
    private List<String> features = new ArrayList<>();
    private Map<String, String> properties = new HashMap<>();
    private Map<String, Meta> metas = new HashMap<>();

    private Builder(String name)
    {
      this.name = name;
    }

    /**
     * Sets the root-path to the REST endpoint.
     *
     * @param uri such as http://localhost:8080
     * @return this
     */
    public Builder uri(String uri)
    {
      this.uri = uri;
      return this;
    }

    public Builder uuid(UUID uuid)
    {
      this.uuid = uuid;
      return this;
    }

    /**
     * Documents this REST client.
     *
     * @param description of this client
     * @return this builder
     */
    public Builder description(String description)
    {
      this.description = description;
      return this;
    }

    /**
     * Sets a configuration option on this REST client.
     *
     * @param name of the config
     * @param value of the config
     * @return this builder
     */
    public Builder property(String name, String value)
    {
      // A second call with the same name replaces the earlier value.
      this.properties.put(name, value);
      return this;
    }

    /**
     * Replaces the configuration options of this REST client.
     *
     * @param props configuration options
     * @return this
     */
    public Builder properties(Map<String, String> props)
    {
      // Copies the map, so later changes to props do not reach this builder.
      this.properties = new HashMap<>(props);
      return this;
    }

    /**
     * Replaces the meta information of this REST client.
     *
     * @param metas breadcrumbs on where this client comes from
     * @return this
     */
    public Builder metas(Map<String, Meta> metas)
    {
      this.metas = new HashMap<>(metas);
      return this;
    }

    /**
     * Enables a feature of the Jersey JAX-RS client. Blank names are ignored.
     *
     * @param clazz full qualified name of a jersey feature provider class
     * @return this
     */
    public Builder feature(String clazz)
    {
      // Duplicates are kept. removeFeature then removes only the first occurrence.
      if (StringUtils.isBlank(clazz))
      {
        return this;
      }
      this.features.add(clazz);
      return this;
    }

    public Builder features(List<String> clazzes)
    {
      // Appends to the existing features instead of replacing them, unlike properties and metas.
      clazzes.forEach(this::feature);
      return this;
    }

    /**
     * Removes a REST client feature.
     *
     * @param clazz to unregister
     * @return this
     */
    public Builder removeFeature(String clazz)
    {
      this.features.remove(clazz);
      return this;
    }

    /**
     * Sets the unique ID of this REST Client to a random UUID.
     */
    public Builder randomUUID()
    {
      // Overwrites any uuid set earlier.
      this.uuid = UUID.randomUUID();
      return this;
    }

    public RestClient toRestClient()
    {
      return new RestClient(uri, name, uuid, description, new ArrayList<>(features),
              new HashMap<>(properties), new HashMap<>(metas));
    }
  }

}
