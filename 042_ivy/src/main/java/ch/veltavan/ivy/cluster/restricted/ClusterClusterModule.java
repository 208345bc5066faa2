/*
 * Guice module for clustered mode. It binds IClusterManager to ClusterManager and publishes the
 * local cluster identifier as an int constant.
 */
package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.ivy.cluster.internal.ClusterManager;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

/**
 * Module that binds the cluster manager and the local cluster identifier.
 */
public class ClusterClusterModule extends AbstractModule
{

  private Integer localClusterIdentifier;
  
  public ClusterClusterModule(int localClusterIdentifier)
  {
    this.localClusterIdentifier = localClusterIdentifier;
  }

  @Override
  protected void configure()
  {
    bind(IClusterManager.class).to(ClusterManager.class);
    // Consumers must request an int annotated with @Named using exactly this string.
    bind(int.class).annotatedWith(Names.named("ch.veltavan.ivy.cluster.LocalClusterIdentifier")).toInstance(localClusterIdentifier);
  }

}
