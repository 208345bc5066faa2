/*
 * Contributes engine uptime and boot time to the usage metrics, but only when the engine is not
 * embedded in the designer.
 */
package ch.veltavan.ivy.server.internal.usage;

import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import java.lang.management.ManagementFactory;
import java.util.Map;

public class EngineUsageMetric implements UsageMetric
{

  public record EngineMetric(String upTime, long bootTime){}

  public Map<String, Object> contribute()
  {
    boolean isDesigner = EngineMode.isEmbeddedInDesigner();
    if (!isDesigner)
    {
      // Boot time reads -1 if the server-started notification has not yet reached
      // BootstrapListener.
      return Map.of("Engine", new EngineMetric(getUpTime(), getBootTime()));
    }
    return Map.of();
  }

  private String getUpTime()
  {
    var uptime = ManagementFactory.getRuntimeMXBean().getUptime();
    // Uptime is sent as milliseconds written as decimal text.
    return String.valueOf(uptime);
  }

  private long getBootTime()
  {
    var bootTime = BootstrapListener.instance().getBootTime();
    return bootTime;
  }

}
