/*
 * Keeps one shared listener that maps each preview client to the file path it watches, and asks
 * every client whose path reports a modification to refresh. listener() creates the instance and
 * its FileWatcher together on first use. Adding, removing and cleanup all lock on the class, so
 * the map and the watcher registrations change together. After cleanup both static fields are
 * null, so the next listener() call builds a fresh instance and watcher.
 */
package ch.veltavan.ivy.dialog.preview;

import ch.veltavan.ivy.dialog.preview.server.protocol.PreviewClient;
import ch.veltavan.util.io.watcher.FileWatcher;
import ch.veltavan.util.io.watcher.WatchEvent;
import ch.veltavan.util.io.watcher.WatchEventConsumer;

import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.resources.IResource;

public class DialogResourceChangedListener implements WatchEventConsumer
{
  /**
   * Each client has one entry, so listening again replaces its path. Several clients may share one
   * path.
   */
  private final ConcurrentMap<PreviewClient, Path> refreshListeners = new ConcurrentHashMap<>();
  private static DialogResourceChangedListener RESROUCE_CHANGE_LISTENER;
  private static FileWatcher WATCHER;

  public synchronized static DialogResourceChangedListener listener()
  {
    if (RESROUCE_CHANGE_LISTENER == null)
    {
      RESROUCE_CHANGE_LISTENER = new DialogResourceChangedListener();
      WATCHER = new FileWatcher("Dialog Preview");
    }

    return RESROUCE_CHANGE_LISTENER;
  }

  private DialogResourceChangedListener()
  {
  }

  @Override
  public void handle(WatchEvent event)
  {
    if (event.modified())
    {
      // handle is not synchronized and relies on the concurrent map. A stored path matches only if
      // it equals the event path exactly.
      refreshListeners.entrySet().stream().filter(e -> e.getValue().equals(event.path()))
              .forEach(e -> e.getKey().refresh());
    }
  }

  public void addRefreshListener(PreviewClient client, IResource resource)
  {
    Path path = resource.getRawLocation().toPath();
    synchronized (DialogResourceChangedListener.class)
    {
      // After cleanup the watcher is gone; a listener fetched before it watches nothing.
      if (WATCHER == null)
      {
        return;
      }
      refreshListeners.put(client, path);
      WATCHER.register(path, this);
    }
  }

  public void removeRefreshListener(PreviewClient client)
  {
    synchronized (DialogResourceChangedListener.class)
    {
      Path path = refreshListeners.remove(client);
      // The path is unregistered only when no remaining client uses it. For example, with two
      // clients on one file, removing the first keeps the file watched.
      if (path != null && WATCHER != null && !refreshListeners.containsValue(path))
      {
        WATCHER.unregisterPath(path);
      }
    }
  }

  public void cleanup()
  {
    synchronized (DialogResourceChangedListener.class)
    {
      refreshListeners.clear();
      WATCHER.stop();
      RESROUCE_CHANGE_LISTENER = null;
      WATCHER = null;
    }
  }

}
