/*
 * Singleton obtained through DI that keeps one IConfiguration per application in an app cache. A
 * configuration is built on the first get, and the cache is given IConfiguration::stop as its
 * disposal callback.
 */
package ch.veltavan.ivy.application.config.impl;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.cache.AppCache;
import ch.veltavan.ivy.application.app.cache.AppCacheRegistry;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import jakarta.inject.Singleton;

@Singleton
public class AppConfigService {

  private final AppCache<IConfiguration> configs =
          AppCacheRegistry.instance().create(AppConfigService::create, IConfiguration::stop);

  public IConfiguration get(Application app) {
    return configs.computeIfAbsent(app);
  }

  private static IConfiguration create(Application app) {
    return new AppConfigurationBuilder(app).toConfiguration();
  }

  public void stop(Application app) {
    // Uses get rather than computeIfAbsent, so stopping an application whose configuration was
    // never created does nothing.
    var config = configs.get(app);
    if (config != null) {
        config.stop();
    }
  }

  public static AppConfigService instance() {
    return DI.get(AppConfigService.class);
  }
}
