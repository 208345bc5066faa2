/*
 * Reports operating system and memory facts as two map entries, "OperatingSystem" and "Memory",
 * with every value turned into a string; OS fields come from system properties, and processor
 * count and memory maxima come from the platform management beans.
 */
package ch.veltavan.ivy.usage.metric.impl;

import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.lang.management.ManagementFactory;
import java.util.Map;

/**
 * Metrics describing the running OS and Memory 
 *
 */
public class OperatingSystemUsageMetric implements UsageMetric
{
  public record OperatingSystemMetric (String name,
                                       String architecture,
                                       String version,
                                       String availableProcessors)
  {}

  public record MemoryMetric (String maxHeap,
                              String maxNonHeap)
  {}

  @Override
  public Map<String, Object> contribute()
  {
    // Map.of rejects null values and duplicate keys and returns an immutable map.
    return Map.of("OperatingSystem",
                  new OperatingSystemMetric(getSystemProperty("os.name"),
                                            getSystemProperty("os.arch"),
                                            getSystemProperty("os.version"),
                                            getAvailableProcessors()),
                  "Memory",
                  new MemoryMetric(getMaxHeap(),
                                   getMaxNonHeap()));
  }
  
  private String getSystemProperty(String propertyName)
  {
    // Missing properties read as "?" rather than null.
    return System.getProperty(propertyName, "?");
  }
  
  private String getAvailableProcessors()
  {
    return String.valueOf(ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors());
  }

  private String getMaxNonHeap()
  {
    // getMax returns -1 when no maximum is defined, which then appears here as the string "-1".
    return String.valueOf(ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getMax());
  }
  
  private String getMaxHeap()
  {
    // Maximum heap in bytes, or "-1" if undefined.
    return String.valueOf(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax());
  }

}
