/*
 * Guice module for single-node mode that binds IClusterManager to StandaloneClusterManager.
 */
package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.ivy.cluster.internal.standalone.StandaloneClusterChannel;
import ch.veltavan.ivy.cluster.internal.standalone.StandaloneClusterManager;

import com.google.inject.AbstractModule;

/**
 * Module used to bind stand alone classes.
 */
public class ClusterStandaloneModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    bind(IClusterManager.class).to(StandaloneClusterManager.class);
  }

  /**
   * Only returns the channel class. configure binds no IClusterChannel, so the caller has to use
   * this class itself.
   */
  public static Class<? extends IClusterChannel> getStandaloneClusterChannelImplementationClass()
  {
    return StandaloneClusterChannel.class;
  }
}
