/*
 * Watches a configuration directory through a FileWatcher and hands each change to a Reloader,
 * chosen by the changed path relative to that directory. ivy.yaml and ivy.cache.properties trigger
 * a system reload, log4j2.xml triggers a logging reload, and any path under applications/<name>/
 * triggers a reload of that app. Watching is registered in the constructor, so it starts as soon
 * as the object is built, and stop() ends it. The default ConfigReloader maps these calls to
 * IConfiguration.reload, LoggingSetup, and a ReloadAppConfigEvent published on the event bus.
 */
package ch.veltavan.ivy.configuration.watcher.impl;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.watcher.ReloadAppConfigEvent;
import ch.veltavan.ivy.logging.LoggingSetup;
import ch.veltavan.util.io.watcher.FileWatcher;
import ch.veltavan.util.io.watcher.WatchEvent;

import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * Watches Configuration Directory for changes and reload corresponding system parts
 * (e.g: logging, system-configuration, applications)
 */
public class ConfigurationDirectoryWatcher {

  private static final Path IVY_YAML = Path.of("ivy.yaml");
  private static final Path LOG4J2_XML = Path.of("log4j2.xml");
  private static final Path IVY_CACHE_PROPERTIES = Path.of("ivy.cache.properties");
  private static final Path APP_DIR = Path.of("applications");

  private final Path dir;
  private final FileWatcher watcher;
  private final Reloader reloader;

  public ConfigurationDirectoryWatcher(Path dir, Supplier<IConfiguration> system) {
    this(dir, new ConfigReloader(system));
  }

  public ConfigurationDirectoryWatcher(Path dir, Reloader reloader) {
    // Made absolute once so that handle can relativize every event path against the same base,
    // because Path.relativize needs both paths to be of the same kind.
    this.dir = dir.toAbsolutePath();
    watcher = new FileWatcher("Configuration Directory Watcher");
    watcher.registerDir(this.dir, this::handle);
    this.reloader = reloader;
  }

  public void stop() {
    watcher.stop();
  }

  private void handle(WatchEvent event) {
    // Example: with dir /cfg, an event for /cfg/applications/demo/app.yaml gives
    // applications/demo/app.yaml, which has 3 names, the first being applications, so app("demo")
    // is called.
    var relative = dir.relativize(event.path());
    if (IVY_YAML.equals(relative) || IVY_CACHE_PROPERTIES.equals(relative)) {
      reloader.system();
    } else if (LOG4J2_XML.equals(relative)) {
      reloader.log();
    } else if (relative.getNameCount() > 1 && APP_DIR.equals(relative.getName(0))) {
      var appName = relative.getName(1);
      reloader.app(appName.toString());
    }
  }

  /**
   * Every hook defaults to a no-op, so an implementation overrides only the reloads it cares
   * about.
   */
  public interface Reloader {
    default void system() {}
    default void log() {}
    default void app(String name) {}
  }

  private static class ConfigReloader implements Reloader {

    private final Supplier<IConfiguration> system;

    public ConfigReloader(Supplier<IConfiguration> system) {
      this.system = system;
    }

    @Override
    public void system() {
      // The supplier is asked on each reload, so the configuration instance current at event time
      // is the one reloaded.
      system.get().reload();
    }

    @Override
    public void log() {
      LoggingSetup.INSTANCE.loadLoggingConfig();
    }

    @Override
    public void app(String name) {
      // The one-argument constructor marks the event as not coming from the cluster.
      IEventBus.getInstance().publish(new ReloadAppConfigEvent(name));
    }
  }

}
