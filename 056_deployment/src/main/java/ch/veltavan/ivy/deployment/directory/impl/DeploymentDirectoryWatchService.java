/*
 * Wraps one DirectoryWatcher that sends events from every registered directory to the single
 * consumer given at construction. The watcher is null until start runs, so start must come before
 * register or unregister; stop discards it and can be called more than once.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.log.Logger;
import ch.veltavan.util.io.watcher.DirectoryWatcher;
import ch.veltavan.util.io.watcher.WatchEventConsumer;

import java.nio.file.Files;
import java.nio.file.Path;

public class DeploymentDirectoryWatchService
{
  private static final Logger LOGGER = Logger.getPackageLogger(DeploymentDirectoryWatchService.class);

  private DirectoryWatcher watcher;
  private final WatchEventConsumer listener;

  public DeploymentDirectoryWatchService(WatchEventConsumer listener)
  {
    this.listener = listener;
  }

  void start()
  {
    watcher = DirectoryWatcher.create("Deployment Directory Scanner");
  }

  void stop()
  {
    if (watcher != null)
    {
      watcher.stop();
    }
    watcher = null;
  }

  public void register(Path directory)
  {
    try
    {
      // A missing folder, such as one for a new application, is created first so it can be
      // watched.
      if (!Files.exists(directory))
      {
        Files.createDirectories(directory);
      }
      watcher.registerIfAbsent(directory, listener);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not add watch service on directory '" + directory + "'", ex);
    }
  }

  public void unregister(Path directory)
  {
    // Unlike register, failures here are not caught.
    watcher.unregister(directory);
  }

}
