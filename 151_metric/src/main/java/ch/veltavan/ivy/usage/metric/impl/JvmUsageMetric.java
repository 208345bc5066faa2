/*
 * Reports the running Java runtime as one map entry keyed "Java", nesting VM version, vendor and
 * name inside the Java version and vendor, all read from system properties.
 */
package ch.veltavan.ivy.usage.metric.impl;

import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.util.Map;

/**
 * Metrics describing the used JVM
 *
 */
public class JvmUsageMetric implements UsageMetric
{

  public record JvmMetric (String version, String vendor, String name) {}
  
  public record JavaMetric (String version, String vendor, JvmMetric jvm) {}

  @Override
  public Map<String, JavaMetric> contribute()
  {
    var jvm = new JvmMetric(getSystemProperty("java.vm.version"),
                            getSystemProperty("java.vm.vendor"),
                            getSystemProperty("java.vm.name"));
    return Map.of("Java",
                  new JavaMetric(getSystemProperty("java.version"),
                                 getSystemProperty("java.vendor"),
                                 jvm));
  }
  
  
  private static String getSystemProperty(String propertyName)
  {
    // Unset properties become "?" instead of null, so the records never hold null.
    return System.getProperty(propertyName, "?");
  }

}
