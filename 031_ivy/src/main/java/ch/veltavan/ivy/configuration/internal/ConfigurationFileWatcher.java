/*
 * Watches the directories of project folder config sources and forwards their file events to the
 * given handler. The underlying FileWatcher is created lazily on the first existing directory.
 * stop discards it, so a later registration creates a fresh one.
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

public class ConfigurationFileWatcher
{

  /**
   * Both creation and disposal happen under WATCHER_LOCK.
   */
  private FileWatcher watcher;
  private final Object WATCHER_LOCK = new Object();
  private final String name;
  private final Supplier<List<ConfigSource>> sources;
  private final WatchEventConsumer handler;

  public ConfigurationFileWatcher(String name, Supplier<List<ConfigSource>> sources,
          WatchEventConsumer handler)
  {
    this.name = name;
    this.sources = sources;
    this.handler = handler;
  }

  void registerProjectFolderConfigSource()
  {
    // Reads the supplier at call time, so it follows replaced source lists. Null paths are
    // skipped.
    sources.get().stream()
            .filter(ProjectFolderConfigSource.class::isInstance)
            .map(ProjectFolderConfigSource.class::cast)
            .map(ProjectFolderConfigSource::pathToWatch)
            .filter(Objects::nonNull)
            .forEach(this::watch);
  }

  private void watch(Path dir)
  {
    // A directory missing at registration is skipped and not checked again until the next
    // registration call.
    if (Files.exists(dir))
    {
      synchronized (WATCHER_LOCK)
      {
        watcher().registerDir(dir, handler);
      }
    }
  }

  /**
   * Only called under WATCHER_LOCK, which keeps two callers from creating two watchers.
   */
  private FileWatcher watcher()
  {
    if (watcher == null)
    {
      // A null name gives the watcher title with no suffix.
      var add = name == null ? "" : " " + name;
      watcher = new FileWatcher("Project Configuration File Watcher" + add);
    }
    return this.watcher;
  }

  public void stop()
  {
    synchronized (WATCHER_LOCK)
    {
      if (watcher != null)
      {
        watcher.stop();
        watcher = null;
      }
    }
  }

}
