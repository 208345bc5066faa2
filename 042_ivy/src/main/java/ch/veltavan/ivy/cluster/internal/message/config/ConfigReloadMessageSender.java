/*
 * Sends config reload messages over the cluster manager's channel. system() sends a null app,
 * which receivers treat as a system reload; app(name) names the app to reload.
 */
package ch.veltavan.ivy.cluster.internal.message.config;

import ch.veltavan.ivy.cluster.internal.ClusterManager;

public class ConfigReloadMessageSender {

  private final ClusterManager manager;

  public ConfigReloadMessageSender(ClusterManager manager) {
    this.manager = manager;
  }

  public void system() {
    this.manager.getClusterChannel().sendMessage(new ConfigReloadClusterMessage(null));
  }

  public void app(String app) {
    this.manager.getClusterChannel().sendMessage(new ConfigReloadClusterMessage(app));
  }
}
