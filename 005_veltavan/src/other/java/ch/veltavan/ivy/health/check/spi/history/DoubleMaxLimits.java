/*
 * Maps a measured double to a HealthSeverity using three ascending upper thresholds, where larger
 * values are worse; limit returns the highest threshold the value has exceeded.
 */
package ch.veltavan.ivy.health.check.spi.history;

import ch.veltavan.ivy.health.check.HealthSeverity;

public record DoubleMaxLimits(double minor, double major, double critical)
{
  public static final DoubleMaxLimits NINTY = new DoubleMaxLimits(90,95,98);
  public static final DoubleMaxLimits EIGHTY = new DoubleMaxLimits(80,90,95);

  /**
   * Rejects equal or descending limits so every severity band is non-empty; for example (90,90,95)
   * throws.
   */
  public DoubleMaxLimits
  {
    if (minor >= major || major >= critical)
    {
      throw new IllegalArgumentException("Limits must be minor < major < critical");
    }
  }

  public HealthSeverity severity(double value)
  {
    if (isHealthy(value))
    {
      return HealthSeverity.HEALTHY;
    }
    // Checks run from the highest threshold down; with EIGHTY, 92 is above major 90 but not above
    // critical 95, giving HIGH.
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
  public double limit(double value)
  {
    if (isHealthy(value))
    {
      return -Double.MAX_VALUE;
    }
    if (value > critical)
    {
      return critical;
    }
    if (value > major)
    {
      return major;
    }
    return minor;
  }

  public boolean isHealthy(double value)
  {
    if (value <= minor)
    {
      return true;
    }
    return false;
  }
}
