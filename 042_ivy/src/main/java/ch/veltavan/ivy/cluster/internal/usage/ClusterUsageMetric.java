/*
 * Contributes cluster size to usage reporting, but only when the engine runs in enterprise mode,
 * as a single entry keyed Cluster.
 */
package ch.veltavan.ivy.cluster.internal.usage;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import jakarta.inject.Inject;

import java.util.Map;

public class ClusterUsageMetric implements UsageMetric
{
  @Inject
  private IClusterManager clusterManager;

  public record ClusterMetric(int nodesConfigured, int nodesRunning)
  {
  }

  @Override
  public boolean isRelevant()
  {
    return EngineMode.is(EngineMode.ENTERPRISE);
  }

  @Override
  public Map<String, ClusterMetric> contribute()
  {
    // Both counts are read from the injected manager on every call; for example, three configured
    // nodes with two running give ClusterMetric(3, 2).
    return Map.of("Cluster",
      new ClusterMetric(clusterManager.getClusterNodes().size(), clusterManager.getNumberOfRunningClusterNodes())
    );
  }

}
