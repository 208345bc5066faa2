/*
 * Forwards write notifications for cluster node records to the configuration manager, which looks
 * up the node by key and informs its change listeners; create and delete callbacks do nothing.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;

public class ClusterClassPersistencyListener implements IClassPersistencyServiceListener
{
  private final ClusterConfigurationManager fClusterConfigurationManager;

  public ClusterClassPersistencyListener(ClusterConfigurationManager clusterConfigurationManager)
  {
    fClusterConfigurationManager = clusterConfigurationManager;
  }

  public void objectCreated(Object key, Object parentKey, Object[] secondaryKeys)
  {
    // Nothing to do
  }

  public void objectDeleted(Object key, Object parentKey, Object[] secondaryKeys)
  {
    // nothing to do
  }

  public void objectWritten(Object key, Object parentKey, Object[] secondaryKeys)
  {
    // The manager resolves the key itself, so a key that no longer finds a node produces no event.
    fClusterConfigurationManager.notifyListeners(key);
  }
}
