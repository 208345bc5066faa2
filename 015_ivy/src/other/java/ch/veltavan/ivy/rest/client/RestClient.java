/*
 * Describes one configured REST client: name, URI, unique id, description, feature classes,
 * properties and per-property metadata. Instances are built through the nested Builder, which
 * collects mutable lists and a map and copies them when toRestClient creates the client. Accessors
 * hand out unmodifiable views. equals and hashCode use only name, uuid and uri, so clients that
 * differ only in properties or features compare equal. toBuilder seeds a new builder from name,
 * description, uri, uuid, properties and features.
 */
package ch.veltavan.ivy.rest.client;

import ch.veltavan.ivy.application.config.Meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Configuration of a rest client application.
 */
public class RestClient
{
  private final String uri;
  private final String name;
  private final UUID uuid;
  private final List<RestClientFeature> features;
  private final List<RestClientProperty> properties;
  private final String description;
  private final Map<String, Meta> metas;

  /**
   * Collections are stored as given; Builder.toRestClient passes fresh copies, so a client built
   * that way does not see later builder changes.
   */
  public RestClient(String uri, String name, UUID uuid, String description, List<RestClientFeature> features,
          List<RestClientProperty> properties, Map<String, Meta> metas)
  {
    this.uri = uri;
    this.name = name;
    this.uuid = uuid;
    this.description = description;
    this.features =  features;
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

  public List<RestClientFeature> features()
  {
    // Unmodifiable view, so changing features goes through toBuilder and a new client.
    return Collections.unmodifiableList(features);
  }

  public List<RestClientProperty> properties()
  {
    return Collections.unmodifiableList(properties);
  }

  @SuppressWarnings("restriction")
  public java.util.Map<String, ch.veltavan.ivy.application.config.Meta> metas()
  {
    return Collections.unmodifiableMap(metas);
  }

  public static Builder create(String name)
  {
    return new Builder(name);
  }

  /**
   * properties() and features() on the builder copy the lists into new ArrayLists, so editing the
   * builder leaves this instance unchanged.
   */
  public Builder toBuilder()
  {
    return create(name)
            .description(description)
            .uri(uri)
            .uuid(uuid)
            .properties(properties)
            .features(features);
  }

  @Override
  public int hashCode()
  {
    // Hashes the same three fields that equals compares, so equal clients hash alike.
    return new HashCodeBuilder()
            .append(name)
            .append(uuid)
            .append(uri)
            .toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    // Compares exact classes rather than using instanceof, so a subclass instance never equals a
    // plain RestClient.
    if ((obj == null) || (obj.getClass() != this.getClass()))
    {
      return false;
    }

    var otherConfig = (RestClient) obj;
    return new EqualsBuilder()
            .append(name, otherConfig.name)
            .append(uuid, otherConfig.uuid)
            .append(uri, otherConfig.uri)
            .isEquals();
  }

  @Override
  public String toString()
  {
    // Only the URI is shown, so two clients with the same URI print identically.
    return "Rest Client [url=" + uri + "]";
  }

  /**
   * Name is fixed at creation; the other fields stay null or empty collections until set.
   */
  public static final class Builder
  {
    private final String name;
    private String uri;
    private UUID uuid;
    private String description;
    private List<RestClientFeature> features = new ArrayList<>();
    private List<RestClientProperty> properties = new ArrayList<>();
    @SuppressWarnings("restriction")
    private Map<String, Meta> metas = new HashMap<>();

    private Builder(String name)
    {
      this.name = name;
    }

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

    public Builder description(String description)
    {
      this.description = description;
      return this;
    }

    public Builder property(String name, String value)
    {
      // Keys match case-insensitively: property("timeout","3") then property("Timeout","5") leaves
      // one entry, Timeout=5, at the end of the list. New properties are never marked default.
      properties.removeIf(existingProperty -> existingProperty.key().equalsIgnoreCase(name));
      properties.add(new RestClientProperty(name, value, false));
      return this;
    }

    public Builder properties(List<RestClientProperty> props)
    {
      // Takes a mutable copy, so later property and removeProperty calls leave the caller's list
      // untouched.
      this.properties = new ArrayList<>(props);
      return this;
    }

    public Builder removeProperty(String name)
    {
      // Removes only the first case-insensitive match, whereas property removes all of them; a
      // list set through properties keeps further duplicates.
      properties.stream()
              .filter(p -> p.key().equalsIgnoreCase(name))
              .findFirst()
              .ifPresent(properties::remove);
      return this;
    }
    
    @SuppressWarnings("restriction")
    public Builder metas(Map<String, Meta> metas)
    {
      this.metas = new HashMap<>(metas);
      return this;
    }

    public Builder feature(String clazz)
    {
      // Feature class names match case-sensitively, unlike property keys; re-adding a class moves
      // it to the end with isDefault false.
      features.removeIf(existingFeature -> existingFeature.clazz().equals(clazz));
      features.add(new RestClientFeature(clazz));
      return this;
    }

    public Builder features(List<RestClientFeature> classes)
    {
      this.features = new ArrayList<>(classes);
      return this;
    }

    public Builder removeFeature(String clazz)
    {
      // Removes a single matching entry.
      features.stream()
              .filter(f -> f.clazz().equals(clazz))
              .findAny()
              .ifPresent(features::remove);
      return this;
    }

    public Builder randomUUID()
    {
      // Overwrites any uuid set earlier, so the last uuid or randomUUID call wins.
      this.uuid = UUID.randomUUID();
      return this;
    }

    public RestClient toRestClient()
    {
      // Copies the collections, so the builder can keep changing or build more clients without
      // affecting this one.
      return new RestClient(uri, name, uuid, description, new ArrayList<>(features),
              new ArrayList<>(properties), new HashMap<>(metas));
    }
  }
}
