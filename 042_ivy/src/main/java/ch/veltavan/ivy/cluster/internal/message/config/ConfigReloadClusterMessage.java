package ch.veltavan.ivy.cluster.internal.message.config;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

/**
 * Can be used to notify cluster nodes to reload the config
 */
public record ConfigReloadClusterMessage(String app) implements ClusterMessage {

  /**
   * A null app means the system configuration is reloaded rather than one application's.
   */
  public boolean system() {
    return app == null;
  }
}
