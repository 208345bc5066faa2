/*
 * Watches directories with the platform WatchService on one background thread, and hands each
 * create, modify or delete event, resolved to a full path, to the consumer registered for that
 * directory. One map links a directory to its watch key and another links the key to its consumer.
 * Both are concurrent because registration runs on caller threads while the loop thread reads and
 * prunes them. Use create to get a running watcher and stop to end it.
 */
package ch.veltavan.util.io.watcher;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static java.nio.file.StandardWatchEventKinds.OVERFLOW;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DirectoryWatcher
{
  private static final Logger LOGGER = Logger.getLogger(DirectoryWatcher.class);
  
  private final WatchService watchService;
  private final Map<Path, WatchKey> directories = new ConcurrentHashMap<>();
  private final Map<WatchKey, WatchEventConsumer> consumers = new ConcurrentHashMap<>();
  private final Thread thread;

  public static DirectoryWatcher create(String name)
  {
    var watcher = new DirectoryWatcher(name);
    watcher.start();
    return watcher;
  }

  private DirectoryWatcher(String name)
  {
    this.watchService = createWatchService();
    LOGGER.debug("Starting watcher thread {0}", name);
    this.thread = new Thread(this::scanForFiles, name);
  }

  private static WatchService createWatchService()
  {
    try
    {
      return FileSystems.getDefault().newWatchService();
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private void start()
  {
    this.thread.start();
  }

  public void stop()
  {
    try
    {
      LOGGER.debug("Stopping watcher thread");
      // Closing the service makes the blocked take() throw ClosedWatchServiceException, which ends
      // the loop. join then waits at most one second for the thread to exit.
      this.watchService.close();
      this.directories.clear();
      this.consumers.clear();
      this.thread.join(1000);
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot stop watcher thread", ex);
    }
  }

  private void scanForFiles()
  {
    while (true)
    {
      try
      {
        WatchKey key = watchService.take();
        // Waits 200 ms before draining the key, so further events for it pile up and are handled
        // in one batch.
        preventMultipleModificationEvents();
        for (java.nio.file.WatchEvent<?> event : key.pollEvents())
        {
          handleEvent(key, event);
        }
        // reset fails once the key is no longer valid, for example after its directory was deleted
        // or unregistered, so both map entries are dropped.
        if (!key.reset())
        {
          directories.remove((Path)key.watchable(), key);
          consumers.remove(key);
        }
      }
      catch (InterruptedException | ClosedWatchServiceException ex)
      {
        // An interrupt or a closed service ends the thread. Any other error is logged and the loop
        // goes on.
        break;
      }
      catch (Exception e)
      {
        LOGGER.error("Error while scanning for Files", e);
      }
    }
  }

  private void preventMultipleModificationEvents() throws InterruptedException
  {
    Thread.sleep(200);
  }

  @SuppressWarnings("unchecked")
  private void handleEvent(WatchKey key, java.nio.file.WatchEvent<?> event)
  {
    // OVERFLOW means events were lost and carries no path, so it is only logged.
    if (event.kind() == OVERFLOW)
    {
      LOGGER.debug("NIO: Overflow Event");
      return;
    }
    java.nio.file.WatchEvent<Path> pathEvent = (java.nio.file.WatchEvent<Path>) event;
    Path file = pathEvent.context();
    Path path = (Path) key.watchable();
    Path absolutePath = path.resolve(file);
    LOGGER.debug("Event of kind {0} for ''{1}''", pathEvent.kind().name(), absolutePath);

    try
    {
      WatchEventConsumer consumer = consumers.get(key);
      if (consumer != null)
      {
        consumer.handle(new WatchEvent(pathEvent.kind(), absolutePath));
      }
    }
    catch (Exception ex)
    {
      // A failing consumer is logged at debug level and does not stop the remaining events of the
      // batch.
      LOGGER.debug("Could not handle event of kind {0} for ''{1}''", ex, pathEvent.kind().name(), absolutePath);
    }
  }

  public void register(Path directory, WatchEventConsumer consumer)
  {
    var registredCallback = registerIfAbsent(directory, consumer);
    if (registredCallback != null)
    {
      // Thrown when a consumer was already present for this directory's key.
      throw new IllegalArgumentException("There is already a registration for this directory '" + directory + "'");
    }
  }

  public WatchEventConsumer registerIfAbsent(Path directory, WatchEventConsumer consumer)
  {
    LOGGER.debug("Register watch service on directory ''{0}''", directory);
    try
    {
      if (!Files.exists(directory))
      {
        // Missing directories are created first, because only an existing directory can be
        // registered.
        Files.createDirectories(directory);
      }
      WatchKey key = directory.register(watchService, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE);
      directories.putIfAbsent(directory, key);
      // Registering an already watched directory yields the same key, so putIfAbsent keeps the
      // first consumer and returns it. Null means this consumer was stored.
      return consumers.putIfAbsent(key, consumer);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Unable to register directory '" + directory + "' to watch service", ex);
    }
  }

  public Set<Path> directories()
  {
    return Set.copyOf(directories.keySet());
  }

  public boolean isDirectoryRegistered(Path directory)
  {
    return directories.containsKey(directory);
  }

  public void unregister(Path directory)
  {
    var key = directories.remove(directory);
    if (key != null)
    {
      key.cancel();
      // A key already queued still reaches handleEvent, but it finds no consumer there and is
      // skipped.
      consumers.remove(key);
    }
  }
}
