/*
 * Metric contract: contribute returns named values; by default every metric is relevant, and
 * productive means standard or enterprise engine mode.
 */
package ch.veltavan.ivy.usage.metric;

import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.Map;

/**
 * definition of a Usage Metric
 * 
 */
public interface UsageMetric
{
  default boolean isRelevant()
  {
    return true;
  }

  default boolean isProductiveEngine()
  {
    return EngineMode.isAnyOf(EngineMode.STANDARD, EngineMode.ENTERPRISE);
  }

  Map<String, ? extends Object> contribute();

}
