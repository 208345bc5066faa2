/*
 * Severity levels ordered from mildest to worst; HIGHEST_FIRST reverses that order for sorting.
 */
package ch.veltavan.ivy.health.check;

import java.util.Comparator;

public enum HealthSeverity
{
  HEALTHY,
  LOW,
  HIGH,
  CRITICAL;
    
  public static final Comparator<HealthSeverity> HIGHEST_FIRST = Comparator.<HealthSeverity>naturalOrder().reversed();
}
