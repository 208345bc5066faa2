/*
 * Watches a configuration directory and routes each file change to one of three reload actions.
 * The main config files trigger a system reload, the logging file triggers a logging reload, and
 * any change under the applications folder triggers a reload for the application named by the
 * first folder below it. Changes to any other path are ignored. By default `ConfigReloader`
 * carries out these actions by reloading the `IConfiguration`, reloading the logging setup, or
 * publishing a `ReloadAppConfigEvent` on the event bus. `stop()` ends the underlying file watcher.
 */
package ch.veltavan.ivy.configuration.watcher.impl;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.watcher.ReloadAppConfigEvent;
import ch.veltavan.ivy.logging.LoggingSetup;
import ch.veltavan.util.io.watcher.FileWatcher;
import ch.veltavan.util.io.watcher.WatchEvent;

import java.nio.file.Path;

public class ConfigurationDirectoryWatcher
{
  /**
   * Each of these is a relative path and is compared with the event path taken relative to the
   * watched directory, so only files directly in that directory match.
   */
  private static final Path IVY_YAML = Path.of("ivy.yaml");
  private static final Path LOG4J2_XML = Path.of("log4j2.xml");
  private static final Path IVY_CACHE_PROPERTIES = Path.of("ivy.cache.properties");
  private static final Path APP_DIR = Path.of("applications");

  private final Path dir;
  private final FileWatcher watcher;
  private final Reloader reloader;

  public ConfigurationDirectoryWatcher(Path dir, IConfiguration system)
  {
    this(dir, new ConfigReloader(system));
  }

  public ConfigurationDirectoryWatcher(Path dir, Reloader reloader) {
    // Making the directory absolute keeps `relativize` in `handle` working against absolute event
    // paths, because `Path.relativize` rejects a mix of absolute and relative paths.
    this.dir = dir.toAbsolutePath();
    watcher = new FileWatcher("Configuration Directory Watcher");
    watcher.registerDir(this.dir, this::handle);
    this.reloader = reloader;
  }

  public void stop()
  {
    watcher.stop();
  }

  private void handle(WatchEvent event)
  {
    // For example, with the directory /cfg and the event path /cfg/applications/shop/app.yaml,
    // this gives applications/shop/app.yaml, which has three names and so leads to `app("shop")`.
    var relative = dir.relativize(event.path());

    // main config
    if (IVY_YAML.equals(relative) || IVY_CACHE_PROPERTIES.equals(relative))
    {
      reloader.system();
    }
    // ivy logging configuration
    else if (LOG4J2_XML.equals(relative))
    {
      reloader.log();
    }
    // application specific configuration
    else if (relative.getNameCount() > 1 && APP_DIR.equals(relative.getName(0)))
    {
      var appName = relative.getName(1);
      reloader.app(appName.toString());
    }
  }

  /**
   * Every action has an empty default, so an implementation overrides only the actions it cares
   * about.
   */
  public interface Reloader
  {
    default void system() {}
    default void log() {}
    default void app(String name) {}
  }

  private static class ConfigReloader implements Reloader
  {
    private final IConfiguration system;

    public ConfigReloader(IConfiguration system)
    {
      this.system = system;
    }

    @Override
    public void system()
    {
      system.reload();
    }

    @Override
    public void log()
    {
      LoggingSetup.INSTANCE.loadLoggingConfig();
    }

    @Override
    public void app(String name)
    {
      EventBus.instance().publish(new ReloadAppConfigEvent(name));
    }
  }
}
