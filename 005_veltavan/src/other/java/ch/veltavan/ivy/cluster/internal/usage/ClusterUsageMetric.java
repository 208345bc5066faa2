/*
 * Reports cluster size for usage statistics, only in enterprise engine mode, as a single entry
 * keyed Cluster.
 */
package ch.veltavan.ivy.cluster.internal.usage;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.usage.metric.UsageMetric;

import jakarta.inject.Inject;

import java.util.Map;

public class ClusterUsageMetric implements UsageMetric {

  @Inject
  private IClusterManager clusterManager;

  public record ClusterMetric(int nodesConfigured, int nodesRunning) {}

  @Override
  public boolean isRelevant() {
    return EngineMode.is(EngineMode.ENTERPRISE);
  }

  @Override
  public Map<String, ClusterMetric> contribute() {
    // nodesConfigured counts the nodes from getClusterNodes, which lists configured nodes and so
    // may differ from the running count reported alongside it.
    return Map.of("Cluster", new ClusterMetric(clusterManager.getClusterNodes().size(),
            clusterManager.getNumberOfRunningClusterNodes()));
  }
}
