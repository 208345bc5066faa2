package ch.veltavan.ivy.cluster.restricted;

/**
 * This listener receives all changes made inside the iv.cluster configuration.
 */
public interface IClusterConfigurationChangeListener
{
  public void clusterConfigurationChanged(IClusterConfigurationEvent event);
}
