/*
 * Applies a config reload announced by another node: a system reload reloads the configuration
 * without notifying the cluster, otherwise a ReloadAppConfigEvent for the named app is published
 * with true as its second argument.
 */
package ch.veltavan.ivy.cluster.internal.message.config;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.watcher.ReloadAppConfigEvent;

public final class ConfigReloadMessageReceiver implements IClusterChannelMessageReceiver
{
  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
  {
    // The cast relies on ClusterManager registering this receiver only for
    // ConfigReloadClusterMessage.
    var msg = (ConfigReloadClusterMessage)message;
    if (msg.system())
    {
      IConfiguration.instance().reloadDontNotifyCluster();
    }
    else
    {
      EventBus.instance().publish(new ReloadAppConfigEvent(msg.app(), true));
    }
    // No response is sent back to the sender.
    return null;
  }
}
