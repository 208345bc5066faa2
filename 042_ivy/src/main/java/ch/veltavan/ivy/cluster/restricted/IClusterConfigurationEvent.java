package ch.veltavan.ivy.cluster.restricted;

public interface IClusterConfigurationEvent
{
  /**
   * @return the iv.cluster node which was changed inside the configuration
   */
  public IClusterNode getChangedClusterNode();
}
