/*
 * Every ObjectMapper this provider hands out is adjusted from the JAX-RS configuration. The Java
 * time module is registered unless the "JSON.Module.JavaTime" property says otherwise. Default
 * property inclusion comes from "JSON.Serialization.PROPERTY_INCLUSION", and "JSON.Mapper.*"
 * properties enable or disable mapper features. Serialization and deserialization features are
 * applied separately by JsonFeature.
 */
package ch.veltavan.ivy.rest.client.mapper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.util.Objects;
import java.util.Optional;

import javax.ws.rs.core.Configuration;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

/**
 * This provider enables Java-8 date and time support unless disabled, and applies the
 * inclusion and mapper feature settings of the JAX-RS configuration.
 */
public class IvyJsonProvider extends JacksonJsonProvider
{
  private final Configuration jaxRsConfig;

  public IvyJsonProvider(Configuration jaxRsConfig)
  {
    this.jaxRsConfig = jaxRsConfig;
  }

  @Override
  public ObjectMapper locateMapper(Class<?> type, MediaType mediaType)
  {
    ObjectMapper mapper = super.locateMapper(type, mediaType);
    // This runs on every lookup, so the module and settings are applied again to whatever mapper
    // the superclass returns.
    configure(mapper, this.jaxRsConfig);
    return mapper;
  }

  private static void configure(ObjectMapper mapper, Configuration jaxRsConfig)
  {
    JsonConfig config = new JsonConfig(jaxRsConfig);
    configureModules(mapper, config);
    configureInclude(mapper, jaxRsConfig);
    configureMapperFeatures(mapper, config);
  }

  private static void configureModules(ObjectMapper mapper, JsonConfig config)
  {
    // readProperty gives null when the property is absent or not a String, so the module is
    // registered in those cases. Any string other than "true" (ignoring case) parses to false and
    // turns it off; "no" turns it off, for example. The identity comparison works because a parsed
    // false is boxed to Boolean.FALSE.
    if (config.readProperty("JSON.Module.JavaTime") != Boolean.FALSE)
    {
      mapper.registerModule(new JavaTimeModule());
    }
  }

  private static void configureMapperFeatures(ObjectMapper mapper, JsonConfig config)
  {
    // Only properties with the "JSON.Mapper." prefix that name a MapperFeature reach this map. For
    // example, "JSON.Mapper.SORT_PROPERTIES_ALPHABETICALLY"="true" enables that feature.
    config.read(MapperFeature.class).entrySet().forEach(et ->
    {
      if (et.getValue())
      {
        mapper.enable(et.getKey());
      }
      else
      {
         mapper.disable(et.getKey());
      }
    });
  }

  private static void configureInclude(ObjectMapper mapper, Configuration jaxRsConfig)
  {
    // This reads the raw property rather than going through JsonConfig, so a value that is not a
    // String fails the cast. A value of "NON_NULL" sets Include.NON_NULL.
    Optional
      .ofNullable(jaxRsConfig.getProperty("JSON.Serialization.PROPERTY_INCLUSION"))
      .map(String.class::cast)
      .map(IvyJsonProvider::include)
      .filter(Objects::nonNull)
      .ifPresent(include -> mapper.setDefaultPropertyInclusion(include));
  }

  /**
   * Returns null for a blank or unknown name, which leaves the mapper's inclusion unchanged.
   * valueOf is case-sensitive, so "non_null" is ignored.
   */
  private static JsonInclude.Include include(String name)
  {
    if (StringUtils.isBlank(name))
    {
      return null;
    }
    try
    {
      return JsonInclude.Include.valueOf(name);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }

}
