package ch.veltavan.ivy.configuration.watcher;

/**
 * Event to reload a specific application's configuration
 */
public record ReloadAppConfigEvent(String appName, boolean fromCluster) {

  /**
   * Defaults fromCluster to false, as for locally detected changes.
   */
  public ReloadAppConfigEvent(String appName) {
    this(appName, false);
  }

}
