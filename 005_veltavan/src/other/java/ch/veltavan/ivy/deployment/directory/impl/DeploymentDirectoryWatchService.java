/*
 * Keeps a DirectoryWatcher in step with a list of deployment directories, passing events from
 * every watched directory to one listener. start must come before register or unregister, since
 * both use the watcher that start creates and stop clears.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.log.Logger;
import ch.veltavan.util.io.watcher.DirectoryWatcher;
import ch.veltavan.util.io.watcher.WatchEventConsumer;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DeploymentDirectoryWatchService {

  private static final Logger LOGGER = Logger.getPackageLogger(DeploymentDirectoryWatchService.class);
  private DirectoryWatcher watcher;
  private final WatchEventConsumer listener;
  
  public DeploymentDirectoryWatchService(WatchEventConsumer listener) {
    this.listener = listener;
  }

  /**
   * Start this deployment directory watcher service (does not initialize any watching)
   */
  void start() {
    watcher = DirectoryWatcher.create("Deployment Directory Scanner");
  }

  /**
   * Stop this deployment directory watcher service
   */
  void stop() {
    if (watcher != null) {
      watcher.stop();
    }
    watcher = null;
  }

  public void register(List<Path> paths) {
    // Reconciles the watched set: when watching {a, b} and given [b, c], c is registered and a is
    // unregistered. A path is dropped from the removal set before it is registered, so one that
    // fails to register is logged but not unregistered.
    Set<Path> alreadyWatchingDirs = watcher.directories().stream().collect(Collectors.toSet());
    for (Path path : paths) {
      try {
        alreadyWatchingDirs.remove(path);
        if (!watcher.isDirectoryRegistered(path)) {
          watcher.registerIfAbsent(path, listener);
        }
      } catch (Exception ex) {
        LOGGER.error("Could not add watch service on directory '" + path + "'", ex);
      }
    }
    for (Path path : alreadyWatchingDirs) {
      watcher.unregister(path);
    }
  }

  public void unregister(Path path) {
    watcher.unregister(path);
  }
}
