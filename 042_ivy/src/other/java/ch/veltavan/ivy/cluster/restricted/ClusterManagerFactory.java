/*
 * Static factory that returns a new ClusterConfigurationManager, backed by the given persistency
 * service, on every call.
 */
package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.ivy.cluster.internal.ClusterConfigurationManager;
import ch.veltavan.ivy.persistence.IPersistencyService;

public class ClusterManagerFactory
{

  public static final IClusterConfigurationManager createClusterConfigurationManager(IPersistencyService persistencyService)
  {
    return new ClusterConfigurationManager(persistencyService);
  }

}
