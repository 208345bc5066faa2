/*
 * Watches the directories of project folder config sources and sends their file events to a single
 * handler. registerProjectFolderConfigSource reads the current sources through the supplier and
 * registers each non-null path that exists. The underlying FileWatcher is created on the first
 * registration and dropped by stop, both under one lock.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.configuration.restricted.ProjectFolderConfigSource;
import ch.veltavan.util.io.watcher.FileWatcher;
import ch.veltavan.util.io.watcher.WatchEventConsumer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class ConfigurationFileWatcher {
  private FileWatcher watcher;
  private final Object WATCHER_LOCK = new Object();
  private final String name;
  private final Supplier<List<ConfigSource>> sources;
  private final WatchEventConsumer handler;

  public ConfigurationFileWatcher(String name, Supplier<List<ConfigSource>> sources, WatchEventConsumer handler) {
    this.name = name;
    this.sources = sources;
    this.handler = handler;
  }

  void registerProjectFolderConfigSource() {
     sources.get().stream()
      .filter(ProjectFolderConfigSource.class::isInstance)
      .map(ProjectFolderConfigSource.class::cast)
      .map(ProjectFolderConfigSource::pathToWatch)
      .filter(Objects::nonNull)
      .forEach(this::watch);
  }

  private void watch(Path dir) {
    // Setting the system property skip.config.file.watcher to true turns off all watching. A
    // directory that does not exist is skipped, not created.
    if (Boolean.getBoolean("skip.config.file.watcher")) {
      return;
    }
    if (Files.exists(dir)) {
      synchronized (WATCHER_LOCK) {
        watcher().registerDir(dir, handler);
      }
    }
  }

  /**
   * The one caller holds WATCHER_LOCK, so only one FileWatcher is created at a time. A name "app"
   * gives "Project Configuration File Watcher app", and a null name adds nothing.
   */
  private FileWatcher watcher() {
    if (watcher == null) {
      String add = name == null ? "" : " " + name;
      watcher = new FileWatcher("Project Configuration File Watcher" + add);
    }
    return watcher;
  }

  public void stop() {
    synchronized (WATCHER_LOCK) {
      if (watcher != null) {
        watcher.stop();
        // Clearing the field lets a later registration create a fresh watcher.
        watcher = null;
      }
    }
  }

}
