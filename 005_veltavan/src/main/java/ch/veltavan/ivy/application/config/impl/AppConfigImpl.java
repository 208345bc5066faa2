/*
 * Implements AppConfig for one application by delegating to the IConfiguration that
 * AppConfigService caches for it; it holds no state besides the application. Each reload rebuilds
 * the source list through a fresh AppConfigurationBuilder, so project or path changes made since
 * creation are picked up.
 */
package ch.veltavan.ivy.application.config.impl;

import ch.veltavan.ivy.application.app.impl.ApplicationImpl;
import ch.veltavan.ivy.application.config.AppConfig;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

public class AppConfigImpl implements AppConfig {

  private final ApplicationImpl app;

  public AppConfigImpl(ApplicationImpl app) {
    this.app = app;
  }

  @Override
  public void stop() {
      AppConfigService.instance().stop(app);
  }

  @Override
  public void reload() {
    get().reload(
            new AppConfigurationBuilder(app).configSources(),
            true);
  }

  @Override
  public void set(String key, String value) {
    get().set(key, value);
  }

  @Override
  public IConfiguration get() {
      return AppConfigService.instance().get(app);
  }

  @Override
  public void remove(String key) {
    get().remove(key);
  }

  /**
   * Same as reload except that the second argument is false instead of true.
   */
  @Override
  public void reloadDontNotifyCluster() {
    get().reload(
            new AppConfigurationBuilder(app).configSources(),
            false);
  }

  @Override
  public void start() {
    // Reloading first means the sources are current when start runs.
    reload();
    get().start();
  }

}
