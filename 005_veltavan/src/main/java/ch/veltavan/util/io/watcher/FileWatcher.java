/*
 * Builds per-file and recursive watches on one DirectoryWatcher. Every watched directory forwards
 * its events to handleEvent, which looks up a consumer by the exact event path. Single files are
 * watched through their parent directory. A recursive folder registers itself and, one level at a
 * time, every subfolder and file below it; new paths under it are added on their first event.
 */
package ch.veltavan.util.io.watcher;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

public class FileWatcher
{
  private static final Logger LOGGER = Logger.getLogger(FileWatcher.class);

  private final DirectoryWatcher watcher;
  private final ConcurrentMap<Path, WatchEventConsumer> pathConsumers = new ConcurrentHashMap<>();
  private final ConcurrentMap<Path, WatchEventConsumer> registeredRecursiveFolders = new ConcurrentHashMap<>();

  public FileWatcher(String name)
  {
    this.watcher = DirectoryWatcher.create(name);
  }

  public void register(Path filePath, WatchEventConsumer consumer)
  {
    Path directory = filePath.getParent();
    // Files in one directory share a single directory registration, and registerIfAbsent keeps the
    // first handler.
    watcher.registerIfAbsent(directory, this::handleEvent);
    pathConsumers.put(filePath, consumer);
  }

  public void registerDir(Path path, WatchEventConsumer consumer)
  {
    registeredRecursiveFolders.put(path, consumer);
    registerRecursiveDir(path, consumer);
  }

  private void handleEvent(WatchEvent event)
  {
    Path path = event.path();
    // A path without a consumer may be new under a recursive folder. For example,
    // /root/sub/new.txt under /root is added with the consumer of /root by registerPath, then the
    // event is delivered again.
    if (!triggerConsumer(path, event))
    {
      registerPath(path);
      triggerConsumer(path, event);
    }

    // Single files keep their consumer, so a recreated file is still observed.
    if (event.deleted() && consumerOfRecursiveFolder(path) != null)
    {
      unregisterPath(path);
    }
  }

  private boolean triggerConsumer(Path path, WatchEvent event)
  {
    WatchEventConsumer consumer = this.pathConsumers.get(path);
    if (consumer != null)
    {
      consumer.handle(event);
      return true;
    }
    return false;
  }

  private void registerRecursiveDir(Path targetPath, WatchEventConsumer consumer)
  {
    watcher.registerIfAbsent(targetPath, this::handleEvent);
    try (Stream<Path> walker = Files.walk(targetPath, 1, FileVisitOption.FOLLOW_LINKS))
    {
      // Files.walk includes the start path itself, which is skipped. Depth 1 lists only direct
      // children, and subfolders recurse through registerPath.
      walker.filter(subDir -> !subDir.equals(targetPath))
              .forEach(this::registerPath);
    }
    catch (IOException ex)
    {
      LOGGER.warn("Couldn't register a file watcher to all subdirectories of " + targetPath);
    }
    // The folder's own consumer is stored even if the walk failed.
    pathConsumers.put(targetPath, consumer);
  }

  private void registerPath(Path path)
  {
    WatchEventConsumer consumer = consumerOfRecursiveFolder(path);
    if (consumer == null)
    {
      return;
    }
    if (Files.isDirectory(path))
    {
      // A directory that resolves to one of its own ancestors would repeat the tree without end.
      if (!resolvesToAncestor(path))
      {
        registerRecursiveDir(path, consumer);
      }
    }
    else
    {
      register(path, consumer);
    }
  }

  private static boolean resolvesToAncestor(Path path)
  {
    try
    {
      // toRealPath follows links: a link /root/loop pointing to /root has the real path /root,
      // equal to its ancestor, so it is skipped. An unresolvable path counts as no loop.
      Path real = path.toRealPath();
      for (Path ancestor = path.getParent(); ancestor != null; ancestor = ancestor.getParent())
      {
        if (ancestor.toRealPath().equals(real))
        {
          return true;
        }
      }
    }
    catch (IOException ex)
    {
      return false;
    }
    return false;
  }

  private WatchEventConsumer consumerOfRecursiveFolder(Path path)
  {
    // startsWith compares whole name elements, so /root2/a does not match /root.
    return registeredRecursiveFolders.keySet().stream()
            .filter(path::startsWith)
            .findFirst()
            .map(registeredRecursiveFolders::get)
            .orElse(null);
  }

  public void unregisterPath(Path path)
  {
    // Only directories have a watch registration of their own to cancel.
    if (Files.isDirectory(path))
    {
      watcher.unregister(path);
    }
    pathConsumers.remove(path);
  }

  public void stop()
  {
    watcher.stop();
    pathConsumers.clear();
  }

  public boolean pathConsumersContain(Path path)
  {
    return pathConsumers.containsKey(path);
  }

}
