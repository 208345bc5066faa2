/*
 * Receives the file watch events for one project version and passes each one to every handler
 * whose applies accepts the path. Events under the project's target folder are dropped, except
 * those for ivyTestRuntime.properties. When a directory is created, each regular file inside it is
 * first sent to the handlers as a modified event, because these files may not produce events of
 * their own.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.watcher.WatchEvent;
import ch.veltavan.util.io.watcher.WatchEventConsumer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

public class ProjectFileWatchEventConsumer implements WatchEventConsumer
{
  private static final Logger LOGGER = Logger.getLogger(ProjectFileWatchEventConsumer.class);

  /**
   * Set.of gives no fixed iteration order, so the order of handlers is unspecified, and more than
   * one handler may match a single path.
   */
  public static final Set<ProjectFileWatchEventHandler> HANDLERS = Set.of(
    new ProcessWatchEventHandler(),
    new FormWatchEventHandler(),
    new DataClassWatchEventHandler(),
    new HtmlDialogWatchEventHandler(),
    new CmsWatchEventHandler(), 
    new IvyTestRuntimeWatchEventHandler());

  private final IProcessModelVersion pmv;

  public ProjectFileWatchEventConsumer(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
  }

  @Override
  public void handle(WatchEvent event)
  {
    if (isInTarget(pmv, event.path()))
    {
      return;
    }

    handleChildren(event);

    HANDLERS.stream()
            .filter(h -> h.applies(event.path().toString()))
            .forEach(h -> h.handle(pmv, event));
  }

  private static boolean isInTarget(IProcessModelVersion pmv, Path path)
  {
    // Path.startsWith compares whole name elements, so /p/target/x matches but /p/target2/x does
    // not.
    if (path.toAbsolutePath().startsWith(Path.of(pmv.getProjectDirectory()).resolve("target")) &&
        !path.endsWith("ivyTestRuntime.properties")) // except testruntime
    {
      return true;
    }
    return false;
  }

  private void handleChildren(WatchEvent event)
  {
    if (Files.isDirectory(event.path()) && event.created())
    {
      try (var walker = Files.walk(event.path()))
      {
        walker.filter(path -> Files.isRegularFile(path)) // folders not interesting
                .forEach(file -> HANDLERS.stream()
                        .filter(h -> h.applies(file.toString()))
                        .forEach(h -> h.handle(pmv, WatchEvent.modified(file))));
      }
      catch (IOException ex)
      {
        // The error is only logged, so the event for the directory itself is still dispatched.
        LOGGER.warn("Couldn't read children of: " + event.path());
      }
    }
  }
}
