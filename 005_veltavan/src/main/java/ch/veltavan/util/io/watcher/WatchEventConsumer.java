/*
 * Callback that receives each event for a watched path.
 */
package ch.veltavan.util.io.watcher;

@FunctionalInterface
public interface WatchEventConsumer
{
  void handle(WatchEvent event);
}
