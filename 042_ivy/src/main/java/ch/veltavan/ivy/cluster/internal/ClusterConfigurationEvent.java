/*
 * Holds, in a final field, the one cluster node whose persisted record changed; notifyListeners in
 * the manager builds one event per write and passes that same event to each listener it notifies.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.restricted.IClusterConfigurationEvent;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;

public class ClusterConfigurationEvent implements IClusterConfigurationEvent
{
  private final IClusterNode fChangedNode;

  public ClusterConfigurationEvent(IClusterNode changedNode)
  {
    fChangedNode = changedNode;
  }

  public IClusterNode getChangedClusterNode()
  {
    return fChangedNode;
  }
}
