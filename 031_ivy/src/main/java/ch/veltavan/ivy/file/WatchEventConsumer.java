package ch.veltavan.ivy.file;

/**
 * A consumer will be notified when a watch event is triggered on one of the registered
 * {@link java.nio.file.Path}s
 * @see java.nio.file.WatchService
 */
@FunctionalInterface
public interface WatchEventConsumer
{
  /**
   * Runs on the watcher thread. Exceptions thrown here are logged and do not stop watching.
   */
  void handle(IvyWatchEvent event);
}
