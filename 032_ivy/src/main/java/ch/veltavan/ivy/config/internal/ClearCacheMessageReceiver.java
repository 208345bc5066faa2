/*
 * Receives a cluster request asking this node to drop cached project configuration for one process
 * model version, and answers with whatever response the configuration manager returns for that
 * version.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.cluster.restricted.AbstractClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;

import org.jgroups.Address;

class ClearCacheMessageReceiver extends AbstractClusterChannelMessageReceiver
{
  private ConfigurationManager fConfigurationManager;

  ClearCacheMessageReceiver(ConfigurationManager configurationManager, IClusterManager clusterManager)
  {
    super(clusterManager);
    // Checked only when the JVM runs with assertions enabled; otherwise a null manager is stored
    // and the failure shows up later in handleReceive.
    assert configurationManager != null : "Parameter configurationManager must not be null";
    fConfigurationManager = configurationManager;
  }

  @Override
  protected final ClusterChannelResponseMessage handleReceive(Address sender, ClusterChannelRequestMessage indicationMessage)
  {
    // Assumes every request handed to this receiver is a ClearCacheOfProjectConfigurationMessage;
    // any other request type raises ClassCastException here.
    return fConfigurationManager.clearCacheBecauseItWasClearOnAnOtherClusterNode(((ClearCacheOfProjectConfigurationMessage) indicationMessage).getProcessModelVersionId());
  }
}
