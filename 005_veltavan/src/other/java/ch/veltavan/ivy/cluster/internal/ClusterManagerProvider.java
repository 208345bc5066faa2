/*
 * Chooses the cluster manager implementation by engine mode: ClusterManager in enterprise mode,
 * StandaloneClusterManager in every other mode.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.standalone.StandaloneClusterManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.manager.restricted.AbstractManagerProvider;
import ch.veltavan.ivy.server.restricted.EngineMode;

import jakarta.inject.Singleton;

@Singleton
public class ClusterManagerProvider extends AbstractManagerProvider<IClusterManager>
{
  @Override
  public Class<? extends IClusterManager> getImplementedBy()
  {
    if (EngineMode.is(EngineMode.ENTERPRISE))
    {
      return ClusterManager.class;
    }
    return StandaloneClusterManager.class;
  }
}
