package ch.veltavan.ivy.cluster.restricted;

/**
 * Listener for cluster node events
 */
public interface ILocalClusterNodeMasterChangeListener
{
  /**
   * Called when the local node has become master
   */
  void handleMasterGain();

  /**
   * Called when the local node is no longer master
   */
  void handleMasterLost();
}
