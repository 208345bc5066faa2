/*
 * Grades long values against three descending lower thresholds, where smaller values are worse: at
 * or above minor is healthy, and each threshold fallen below raises the severity.
 */
package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthSeverity;

public record LongMinLimits(long minor, long major, long critical)
{
  public LongMinLimits
  {
    // Requires minor > major > critical; for example (10,20,5) throws because minor is not above
    // major.
    if (minor <= major || major <= critical)
    {
      throw new IllegalArgumentException("Limits must be minor > major > critical");
    }
  }

  public HealthSeverity severity(long value)
  {
    if (isHealthy(value))
    {
      return HealthSeverity.HEALTHY;
    }
    if (value < critical)
    {
      return HealthSeverity.CRITICAL;
    }
    if (value < major)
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
      // Healthy values get Long.MAX_VALUE, the counterpart of the Long.MIN_VALUE returned by the
      // upper-limit records.
      return Long.MAX_VALUE;
    }
    if (value < critical)
    {
      return critical;
    }
    if (value < major)
    {
      return major;
    }
    return minor;
  }

  public boolean isHealthy(long value)
  {
    if (value >= minor)
    {
      return true;
    }
    return false;
  }
}
