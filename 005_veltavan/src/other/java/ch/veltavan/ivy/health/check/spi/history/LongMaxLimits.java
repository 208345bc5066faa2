/*
 * Grades long values against three ascending upper thresholds, as the double variant does: at or
 * below minor is healthy, and each threshold exceeded raises the severity.
 */
package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthSeverity;

public record LongMaxLimits(long minor, long major, long critical)
{
  public LongMaxLimits
  {
    if (minor >= major || major >= critical)
    {
      throw new IllegalArgumentException("Limits must be minor < major < critical");
    }
  }

  public HealthSeverity severity(long value)
  {
    if (isHealthy(value))
    {
      return HealthSeverity.HEALTHY;
    }
    if (value > critical)
    {
      return HealthSeverity.CRITICAL;
    }
    if (value > major)
    {
      return HealthSeverity.HIGH;
    }
    return HealthSeverity.LOW;
  }

  /**
   * The actual limit which would be okay for that value
   */
  public long limit(long value)
  {
    if (isHealthy(value))
    {
      // Healthy values get Long.MIN_VALUE instead of a threshold, as none has been exceeded.
      return Long.MIN_VALUE;
    }
    if (value > critical)
    {
      return critical;
    }
    // For limits (10,20,30), value 20 is not above major, so it yields minor 10, matching severity
    // LOW.
    if (value > major)
    {
      return major;
    }
    return minor;
  }

  public boolean isHealthy(long value)
  {
    if (value <= minor)
    {
      return true;
    }
    return false;
  }
}
