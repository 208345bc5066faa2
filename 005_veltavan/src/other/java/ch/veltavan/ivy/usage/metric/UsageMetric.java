package ch.veltavan.ivy.usage.metric;

import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.Map;

/**
 * Interface to contribute additional metrics to the product info usage
 */
public interface UsageMetric
{
  /**
   * Called before contribute is called. If this method returns <code>false</code> this instance is ignored for contribution.
   * @return <code>true</code> if {@link #contribute()} should be called on this instance.
   */
  default boolean isRelevant()
  {
    // Relevant by default, so an implementation overrides this only to opt out of contribution.
    return true;
  }

  /**
   * Allows a service to add additional data to the usage product info object
   * @return the metric.
   */
  Map<String, ?> contribute();

  /**
   * @return <code>true</code> iff this engine runs in standard or enterprise mode
   */
  default boolean isProductiveEngine()
  {
    // Only the standard and enterprise engine modes count as productive; every other engine mode
    // yields false.
    return EngineMode.isAnyOf(EngineMode.STANDARD, EngineMode.ENTERPRISE);
  }
}
