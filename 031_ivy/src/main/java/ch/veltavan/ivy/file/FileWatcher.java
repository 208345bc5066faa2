package ch.veltavan.ivy.file;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A FileWatcher will be notified about file- and folder-changes.
 * In contrast to {@link DirectoryWatcher} the FileWatcher supports single files and recursive folders
 */
public class FileWatcher
{
  private static final Logger LOGGER = Logger.getLogger(FileWatcher.class);
  private final DirectoryWatcher watcher;
  /**
   * Holds a consumer per exact path: single files, recursive roots and everything found beneath
   * them.
   */
  private final ConcurrentMap<Path, WatchEventConsumer> pathConsumers = new ConcurrentHashMap<>();
  /**
   * Roots passed to registerDir. New paths get a consumer only when they lie under one of these.
   */
  private final ConcurrentMap<Path, WatchEventConsumer> registeredRecursiveFolders = new ConcurrentHashMap<>();

  public FileWatcher(String name)
  {
    this.watcher = DirectoryWatcher.create(name);
  }

  /**
   * Registers an consumer for a specific File
   */
  public void register(Path filePath, WatchEventConsumer consumer)
  {
    var directory = filePath.getParent();
    // The parent directory is watched once. Every file in it shares this dispatcher, which looks
    // up the consumer by full path.
    this.watcher.registerIfAbsent(directory, event -> handleEvent(directory, event));
    this.pathConsumers.put(filePath, consumer);
  }

  /**
   * Registers an consumer on a folder recursively. If new folders are added or removed the watcher
   * gets notified about these changes as well
   */
  public void registerDir(Path folder, WatchEventConsumer consumer)
  {
    this.registeredRecursiveFolders.put(folder, consumer);
    registerRecursiveDir(folder, consumer);
  }

  private void handleEvent(Path directory, IvyWatchEvent event)
  {
    var path = directory.resolve(event.watchEvent().context());

    // Paths that have no consumer yet, such as a file just created in a recursive folder, get
    // registered here and the event is delivered again. Paths outside recursive folders are
    // ignored.
    if (!triggerConsumer(path, event))
    {
      registerPath(path);
      triggerConsumer(path, event);// now has an registered consumer
    }

    // The delete event is passed on first, and only then is a path under a recursive folder
    // forgotten. Single files keep their consumer, so a recreated file is still observed.
    if (event.isDeleteEvent() && consumerOfRecursiveFolder(path) != null)
    {
      unRegisterPath(path);
    }
  }

  private boolean triggerConsumer(Path path, IvyWatchEvent event)
  {
    WatchEventConsumer consumer = pathConsumers.get(path);
    if (consumer != null)
    {
      consumer.handle(event);
      return true;
    }
    return false;
  }

  private void registerRecursiveDir(Path folderPath, WatchEventConsumer consumer)
  {
    this.watcher.registerIfAbsent(folderPath, event -> handleEvent(folderPath, event));
    // Depth 1 lists only direct children. Deeper folders are reached through registerPath, which
    // calls back into this method.
    try (var walker = Files.walk(folderPath, 1))
    {
      walker
          .filter(subDir -> !subDir.equals(folderPath))
          .forEach(this::registerPath);
    }
    catch (IOException ex)
    {
      // On failure some children stay unwatched, but the folder itself still gets its consumer
      // below.
      LOGGER.warn("Couldn't register a file watcher to all subdirectories of " + folderPath);
    }
    this.pathConsumers.put(folderPath, consumer);
  }

  /**
   * register <code>path</code> on the registered <code>DirectoryWatcher</code> if it lies
   * within a previously registered recursive folder
   * @param path the file or directory to register
   */
  private void registerPath(Path path)
  {
    var consumer = consumerOfRecursiveFolder(path);
    if (consumer == null)
    {
      return;
    }
    if (Files.isDirectory(path))
    {
      registerRecursiveDir(path, consumer);
    }
    else
    {
      this.register(path, consumer);
    }
  }

  /**
   * Returns the {@link WatchEventConsumer} of a previously registered recursive folder
   * that contains the given {@link Path}
   */
  private WatchEventConsumer consumerOfRecursiveFolder(Path path)
  {
    // The first root containing the path wins. The key order of this map is not defined, so nested
    // roots give no fixed choice.
    return registeredRecursiveFolders.keySet().stream()
        .filter(path::startsWith)
        .findFirst()
        .map(registeredRecursiveFolders::get)
        .orElse(null);
  }

  private void unRegisterPath(Path path)
  {
    if (Files.isDirectory(path))
    {
      this.watcher.unregister(path);
    }
    this.pathConsumers.remove(path);
  }

  public void stop()
  {
    this.watcher.stop();
    this.pathConsumers.clear();
  }

  /**
   * Returns true if this FileWatcher is directly observing the <code>path</code>.
   * It is false for recursive folders that only indirectly observe contained files.
   * @param path the Path to be checked
   * @return true if there is an explicit consumer for <code>path</code>
   */
  public boolean pathConsumersContain(Path path)
  {
    return pathConsumers.containsKey(path);
  }

}
