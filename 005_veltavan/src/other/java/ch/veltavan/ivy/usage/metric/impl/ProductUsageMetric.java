/*
 * Contributes the product name and version under the key "IvyProduct". The name is "Designer VSC"
 * when the system property dev.mode is "true" and "Engine" otherwise. The Map.of entry is copied
 * into a HashMap, so the returned map can be modified.
 */
package ch.veltavan.ivy.usage.metric.impl;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.util.HashMap;
import java.util.Map;

public class ProductUsageMetric implements UsageMetric
{
  public static record ProductMetric(String name, String version) {}
  public static record EngineMetric(String upTime) {}

  @Override
  public Map<String, Object> contribute()
  {
    var name = "Engine";
    if (Boolean.getBoolean("dev.mode"))
    {
      name = "Designer VSC";
    }
    return new HashMap<>(Map.of("IvyProduct", new ProductMetric(name, getVersion())));
  }

  private String getVersion()
  {
    return Advisor.instance().getVersion().getVersionString(3,1);
  }
}
