/*
 * Reports the product kind and version under key "IvyProduct"; the kind starts as Engine, becomes
 * Designer when embedded, and becomes Designer VSC in dev mode.
 */
package ch.veltavan.ivy.usage.metric.impl;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.util.HashMap;
import java.util.Map;

/**
 * Metrics describing the used products 
 *
 */
public class ProductUsageMetric implements UsageMetric
{
  public record ProductMetric(String name, String version)
  {}

  public record EngineMetric(String upTime)
  {}

  @Override
  public Map<String, Object> contribute()
  {
    var name = "Engine";
    if (EngineMode.isEmbeddedInDesigner())
    {
      name = "Designer";
    }
    // Checked last so dev mode wins; it needs system property "dev.mode" equal to "true", ignoring
    // case.
    if (Boolean.getBoolean("dev.mode"))
    {
      name = "Designer VSC";
    }
    
    // Copying into a HashMap returns a mutable map, unlike Map.of.
    HashMap<String, Object> contribute = new HashMap<>(Map.of("IvyProduct",
        new ProductMetric(name, getVersion())));
    
    return contribute;
  }
  
  private String getVersion()
  {
    return Advisor.instance().getVersion().getVersionString(3, 1);
  }

}
