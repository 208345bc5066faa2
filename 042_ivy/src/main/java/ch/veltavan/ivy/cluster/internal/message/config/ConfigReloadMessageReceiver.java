/*
 * Handles a config reload message that another node sent. A null app reloads the system
 * configuration. Any other app is passed to the event bus as an app reload event.
 */
package ch.veltavan.ivy.cluster.internal.message.config;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.watcher.ReloadAppConfigEvent;

public final class ConfigReloadMessageReceiver implements IClusterChannelMessageReceiver {

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx) {
    var msg = (ConfigReloadClusterMessage) message;
    if (msg.system()) {
      // Uses the reload variant that does not notify the cluster again.
      IConfiguration.instance().reloadDontNotifyCluster();
    } else {
      IEventBus.getInstance().publish(new ReloadAppConfigEvent(msg.app(), true));
    }
    return null;
  }
}
