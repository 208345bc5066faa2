/*
 * Lets scanners register deployment directories for file change events, with a working
 * implementation and a do-nothing one sharing the same methods. The base methods are empty, so
 * Null inherits them unchanged. Impl creates a DirectoryWatcher in start, drops it in stop, and
 * passes each event, together with the watched directory, to the listener. start must come before
 * registerDirectory or unregisterDirectory, because the watcher field is null until then.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.ivy.file.DirectoryWatcher;
import ch.veltavan.log.Logger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.util.function.BiConsumer;

/**
 * Adds file modification watchers to watch for
 * new files placed in the deployment folder
 * 
 *
 */
public abstract class AbstractWatchService
{
  void registerDirectory(Path directory){}
  void unregisterDirectory(Path directory) {}
  void stop() {}

  void start() {}
  
  public static final AbstractWatchService create(BiConsumer<Path,WatchEvent<Path>> listener)
  {
    return new Impl(listener);
  }
  
  public static final AbstractWatchService nullInstance()
  {
    return Null.INSTANCE;
  }
  
  private static final class Impl extends AbstractWatchService
  {
    private static final Logger LOGGER = Logger.getPackageLogger(Impl.class);
    private DirectoryWatcher watcher;
    private BiConsumer<Path, WatchEvent<Path>> listener;
    
    private Impl(BiConsumer<Path, WatchEvent<Path>> listener)
    {
      this.listener = listener;
    }

    @Override
    void start()
    {
      // Each start builds a fresh watcher, and stop discards it, so registrations do not carry
      // over a restart.
      this.watcher = DirectoryWatcher.create("Deployment Directory Scanner");
    }

    @Override
    void stop()
    {
      if (watcher != null)
      {
        watcher.stop();
      }
      this.watcher = null;
    }
    
    @Override
    public void registerDirectory(Path directory)
    {
      try
      {
        // The directory is created first so a watch can be placed on a folder that does not exist
        // yet, such as one for a newly created application.
        if (!Files.exists(directory))
        {
          Files.createDirectories(directory);
        }
        // The lambda captures the directory, so the listener knows which watched folder an event
        // came from.
        watcher.registerIfAbsent(directory, (event) ->
        {
          listener.accept(directory, event.watchEvent());
        });
      }
      catch(Exception ex)
      {
        // Failures are only logged; the caller gets no exception.
        LOGGER.error("Could not add watch service on directory '" + directory + "'", ex);
      }
    }
    
    @Override
    public void unregisterDirectory(Path directory)
    {
      watcher.unregister(directory);
    }
  }
  
  private static final class Null extends AbstractWatchService
  {
    /**
     * A single shared instance is enough because Null holds no state.
     */
    private static final Null INSTANCE = new Null();
  }
}
