/*
 * Turns JAX-RS configuration properties into booleans. read scans every property name, asks
 * JsonFeatureBridge whether the name denotes a constant of the requested Jackson feature type, and
 * maps each constant it finds to its parsed value.
 */
package ch.veltavan.ivy.rest.client.mapper;

import com.fasterxml.jackson.databind.cfg.ConfigFeature;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Configuration;

public class JsonConfig
{
  private final Configuration jaxRsConfig;

  public JsonConfig(Configuration jaxRsConfig)
  {
    this.jaxRsConfig = jaxRsConfig;
  }

  public  <T extends ConfigFeature> Map<T, Boolean> read(Class<T> type)
  {
    HashMap<T, Boolean> map = new HashMap<>();
    for (String propertyName : jaxRsConfig.getPropertyNames())
    {
      // Names without a recognized prefix give null from JsonFeatureBridge and are skipped.
      Boolean propertyValue = readProperty(propertyName);
      if (propertyValue != null)
      {
        var feature = JsonFeatureBridge.getFeature(type, propertyName);
        if (feature != null)
        {
          map.put(feature, propertyValue);
        }
      }
    }
    return map;
  }

  public Boolean readProperty(String name)
  {
    return getBoolProperty(jaxRsConfig, name);
  }

  private static Boolean getBoolProperty(Configuration jaxRsConfig, String name)
  {
    Object propertyValue = jaxRsConfig.getProperty(name);
    // Only String values count, and text other than "true" (ignoring case) yields false. Other
    // value types, including Boolean objects, give null and are treated as unset.
    if (propertyValue instanceof String)
    {
      return Boolean.parseBoolean((String) propertyValue);
    }
    return null;
  }
}
