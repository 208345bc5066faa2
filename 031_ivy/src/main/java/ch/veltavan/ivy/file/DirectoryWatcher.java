package ch.veltavan.ivy.file;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static java.nio.file.StandardWatchEventKinds.OVERFLOW;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A DirectoryWatcher will be notified about file and folder changes in the registered folders
 */
public class DirectoryWatcher
{

  private static final Logger LOGGER = Logger.getLogger(DirectoryWatcher.class);
  private final WatchService watchService;
  /**
   * Both maps are kept in step: unregister removes a directory's key here and that key's consumer
   * from the consumers map.
   */
  private final Map<Path, WatchKey> directories = new ConcurrentHashMap<>();
  private final Map<WatchKey, WatchEventConsumer> consumers = new ConcurrentHashMap<>();
  private final Thread thread;

  /**
   * Creates a new DirectoryWatcher
   * @param threadName the name of the worker-thread for the DirectoryWatcher
   * @return the created DirectoryWatcher
   */
  public static DirectoryWatcher create(String threadName)
  {
    var watcher = new DirectoryWatcher(threadName);
    watcher.start();
    return watcher;
  }

  /**
   * The thread is only built here. create starts it after the constructor has finished, so
   * scanForFiles never runs on a partly built watcher.
   */
  private DirectoryWatcher(String name)
  {
    this.watchService = createWatchService();
    LOGGER.debug("Starting watcher thread {0}", name);
    this.thread = new Thread(this::scanForFiles, name);
  }

  /**
   * Creates a new WatchService instance
   * @return a new instance
   * @throws RuntimeException if it fails
   */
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
    thread.start();
  }

  /**
   * Stops the watch-thread and all consumer-callbacks
   */
  public void stop()
  {
    try
    {
      LOGGER.debug("Stopping watcher thread");
      // Closing the service makes a blocked take() throw ClosedWatchServiceException, which ends
      // the loop. The join below then waits at most one second.
      this.watchService.close();
      this.directories.clear();
      this.consumers.clear();
      this.thread.join(1_000);
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot stop watcher thread", ex);
    }
  }

  private void scanForFiles()
  {
    do
    {
      WatchKey key;
      try
      {
        key = this.watchService.take();
        preventMultipleModificationEvents();
        for (var event : key.pollEvents())
        {
          handleEvent(key, event);
        }
        // Without reset the key is never queued again. False means the key is no longer valid
        // (directory deleted or key cancelled), so the directory is dropped from both maps.
        if (!key.reset())
        {
          this.directories.remove((Path)key.watchable(), key);
          this.consumers.remove(key);
        }
      }
      catch (InterruptedException ex)
      {
        // Interruption and a closed service are the only ways out of the loop.
        return;
      }
      catch (ClosedWatchServiceException ex)
      {
        return;
      }
      catch (Exception ex)
      {
        // Any other failure is logged and the loop goes on, so one bad batch does not end the
        // watching.
        LOGGER.error("Error while scanning for Files", ex);
      }
    }
    while (true);
  }

  /**
   * Waits briefly so that multiple events fired in quick succession on the same file
   * are collected under one key
   * @throws InterruptedException if the thread is interrupted while waiting
   */
  private void preventMultipleModificationEvents() throws InterruptedException
  {
    // Events arriving during these 200 ms are returned by the same pollEvents call, so they are
    // handled as one batch.
    Thread.sleep(200);
  }

  private void handleEvent(WatchKey key, WatchEvent<?> event)
  {
    // OVERFLOW carries no path and means events may have been lost. Nothing is forwarded for it.
    if (event.kind() == OVERFLOW)
    {
      LOGGER.debug("NIO: Overflow Event");
      return;
    }
   
    // Only CREATE, MODIFY and DELETE are registered, and their context is a Path relative to the
    // watched directory.
    var pathEvent = (WatchEvent<Path>) event;
    Path file = pathEvent.context();
    Path path = (Path)key.watchable();
    // For example, watched /data and context a.txt give /data/a.txt.
    Path absolutePath = path.resolve(file);
    LOGGER.debug("Event of kind {0} for ''{1}''", pathEvent.kind().name(), absolutePath );
    
    try
    {
      var consumer = this.consumers.get(key);
      if (consumer != null)
      {
        consumer.handle(new IvyWatchEvent(pathEvent, absolutePath));
      }
    }
    catch (Exception ex)
    {
      // Consumer failures are swallowed at debug level, so the remaining events of the batch are
      // still delivered.
      LOGGER.debug("Could not handle event of kind {0} for ''{1}''", ex, pathEvent.kind().name(), absolutePath );
    }
  }

  /**
   * Registers an consumer on a directory
   * @param directory the directory to watch
   * @param consumer the consumer to be notified
   * @throws IllegalArgumentException if there is already a registration for this directory
   */
  public void register(Path directory, WatchEventConsumer consumer)
  {
    var registredCallback = registerIfAbsent(directory, consumer);
    if (registredCallback != null)
    {
      throw new IllegalArgumentException("There is already a registration for this directory '"+directory+"'");
    }
  }
  
  /**
   * Registers a consumer if no consumer is registered on this directory yet
   * @param directory the directory to watch
   * @param consumer the new consumer
   * @return the already registered consumer, or null if there is no registered consumer
   * @see #register(Path, WatchEventConsumer)
   */
  public WatchEventConsumer registerIfAbsent(Path directory, WatchEventConsumer consumer)
  {
    LOGGER.debug("Register watch service on directory ''{0}''", directory);
    try
    {
      // Registering an already watched directory on the same service returns the same key.
      // putIfAbsent then keeps the first consumer and returns it.
      var key = directory.register(this.watchService, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE);
      this.directories.putIfAbsent(directory, key);
      return this.consumers.putIfAbsent(key, consumer);
    }
    catch (Exception ex)
    {
      // A directory that cannot be registered, for example one that is missing or is not a
      // directory, ends up here.
      throw new RuntimeException("Unable to register directory '" + directory + "' to watch service", ex);
    }
  }

  /**
   * Returns true if <code>directory</code> is registered.
   * @param directory the directory to check for registration
   * @return true if there is already a <code>WatchKey</code> for <code>directory</code>.
   */
  public boolean isDirectoryRegistered(Path directory)
  {
    return directories.containsKey(directory);
  }
  
  /**
   * Unregisters the directory <code>directory</code>
   * @param directory the directory to remove from watching
   * @see WatchKey#cancel
   */
  public void unregister(Path directory)
  {
    var key = this.directories.remove(directory);
    if (key != null)
    {
      key.cancel();
      this.consumers.remove(key);
    }
  }
  
}
