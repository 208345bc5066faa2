/*
 * Keeps one FileWatcher per project directory in a static concurrent map. registerWatcherIfAbsent
 * skips projects for which ProjectService.isIar is true, and creates a watcher on the project root
 * only the first time a directory is registered. unregisterWatcher removes the entry and stops its
 * watcher, and pathConsumersContain returns false when no watcher is registered.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.util.io.watcher.FileWatcher;
import ch.veltavan.util.io.watcher.WatchEventConsumer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectFileWatcherRegistry
{
  private ProjectFileWatcherRegistry(){}

  private static final Map<String, FileWatcher> REGISTRY = new ConcurrentHashMap<>();

  public static void registerWatcherIfAbsent(IProcessModelVersion pmv)
  {
    if (ProjectService.isIar(pmv.getProjectDirectory()))
    {
      return;
    }

    // computeIfAbsent on the ConcurrentHashMap applies the function at most once per key, so
    // concurrent calls for the same directory share one watcher.
    REGISTRY.computeIfAbsent(pmv.getProjectDirectory(),
            key -> projectFileWatcher(pmv));
  }

  public static void unregisterWatcher(IProcessModelVersion pmv)
  {
    var watcher = REGISTRY.remove(pmv.getProjectDirectory());
    if (watcher == null)
    {
      return;
    }
    // The watcher is stopped only after it has been removed from the map, so a second call for the
    // same directory returns early.
    watcher.stop();
  }

  private static FileWatcher projectFileWatcher(IProcessModelVersion pmv)
  {
    FileWatcher fileWatcher = new FileWatcher("Project File Watcher for " + pmv.getProjectDirectory());
    var projectFileConsumer = new ProjectFileWatchEventConsumer(pmv);

    // project paths
    registerDir(fileWatcher, Path.of(pmv.getProjectDirectory()), projectFileConsumer);

    return fileWatcher;
  }

  private static void registerDir(FileWatcher fileWatcher, Path path, WatchEventConsumer consumer)
  {
    // If the directory does not exist, the watcher watches nothing but is still stored under its
    // key.
    if (Files.isDirectory(path))
    {
      fileWatcher.registerDir(path, consumer);
    }
  }

  public static boolean pathConsumersContain(IProcessModelVersion pmv, Path path)
  {
    var fileWatcher = REGISTRY.get(pmv.getProjectDirectory());
    if (fileWatcher == null)
    {
      return false;
    }
    return fileWatcher.pathConsumersContain(path);
  }
}
