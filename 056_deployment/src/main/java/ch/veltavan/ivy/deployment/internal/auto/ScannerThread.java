/*
 * Watches one subdirectory per non-system application under a configured deployment directory and
 * reports the files in it to the DeploymentDirectoryScanner, using the subdirectory name as the
 * application name. Starting creates the directories, reports the files already there through
 * fileExisting, registers a WatchService for file creation and then starts a background thread
 * that reports each new file through fileCreated. Stopping closes the watch service, which ends
 * the thread's blocking wait, then waits up to five seconds for the thread to finish. Start, stop
 * and restart are synchronized on this object.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.Watchable;
import java.util.ArrayList;
import java.util.List;

class ScannerThread
{
  private static final Logger LOGGER = Logger.getPackageLogger(ScannerThread.class);

  private DeploymentDirectoryScanner deploymentDirectoryScanner;
  /**
   * Each start creates a new watch service here, and stop closes it; the scanning thread reads it
   * for its whole run.
   */
  private WatchService watcher;
  private Thread thread;
  private String deploymentDirectory;

  ScannerThread(DeploymentDirectoryScanner deploymentDirectoryScanner,
          String deploymentDirectory)
  {
    this.deploymentDirectoryScanner = deploymentDirectoryScanner;
    this.deploymentDirectory = deploymentDirectory;
  }

  /**
   * Any failure in these steps is only logged, so callers are not told that scanning did not
   * start.
   */
  synchronized void start()
  {
    try
    {
      LOGGER.debug("Starting scanner thread");
      List<Path> applicationDeploymentDirs = ensureApplicationDeploymentDirectories();
      checkForExistingFiles(applicationDeploymentDirs);
      registerWatchService(applicationDeploymentDirs);
      startThread();
    }
    catch(Exception ex)
    {
      LOGGER.error("Cannot start deployment directory scanner thread", ex);
    }
  }

  synchronized void stop()
  {
    try
    {
      LOGGER.debug("Stopping scanner thread");
      if(watcher != null)
      {
        watcher.close();
      }
      if(thread != null)
      {
        // Closing the watcher first makes the blocking take() throw, so the thread can end within
        // this five-second wait.
        thread.join(5000);
      }
    }
    catch(Exception ex)
    {
      LOGGER.error("Cannot stop deployment directory scanner thread", ex);
    }
  }

  /**
   * Start reads the application list again, so restarting creates and watches the directories of
   * applications added since the last start.
   */
  synchronized void restart()
  {
    LOGGER.debug("Restart scanner thread");
    stop();
    start();
  }

  private List<Path> ensureApplicationDeploymentDirectories() throws IOException
  {
    Path deploymentDir = getDeploymentDirectory();
    
    // we need to ensure that the deployment director exists in order to start a WatchService wich is monitoring it.
    Files.createDirectories(deploymentDir);
    List<Path> appDeploymentDirs = new ArrayList<>();
    for (IApplication application : deploymentDirectoryScanner.getApplications())
    {
      // System applications get no deployment subdirectory; for the directory "deploy" and the
      // application "Shop" the result is "deploy/Shop".
      if(!application.isSystem())
      {
        Path appDeploymentDir = deploymentDir.resolve(application.getName());
        Files.createDirectories(appDeploymentDir);
        appDeploymentDirs.add(appDeploymentDir);
      }
    }
    return appDeploymentDirs;
  }

  private void checkForExistingFiles(List<Path> applicationDeploymentDirs)
  {
    for(Path applicationDeploymentDir : applicationDeploymentDirs)
    {
      try
      {
        List<Path> existingFiles = FileUtil.getFiles(applicationDeploymentDir);
        for (Path existingFile : existingFiles)
        {
          String applicationName = getApplicationName(applicationDeploymentDir);
          deploymentDirectoryScanner.fileExisting(applicationName, existingFile);
        }
      }
      catch (IOException ex)
      {
        // A directory that cannot be read is logged and skipped, and the remaining directories are
        // still checked.
        LOGGER.warn("Could not read directory "+applicationDeploymentDir.toAbsolutePath(), ex);
      }
    }
  }
  
  private void registerWatchService(List<Path> applicationDeploymentDirs) throws IOException
  {
    FileSystem fs = FileSystems.getDefault();
    watcher = fs.newWatchService();
    for(Path appDeploymentDir : applicationDeploymentDirs)
    {
      LOGGER.debug("Register watch service on directory ''{0}''", appDeploymentDir);
      // Only creation is watched, so files that are modified or deleted are never reported.
      appDeploymentDir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
    }
  }

  private void startThread()
  {
    thread = new Thread("Deployment Directory Scanner")
    {
      @Override
      public void run()
      {
        ScannerThread.this.run();
      }
    };
    thread.start();
  }

  private void run()
  {
    try
    {
      // The scanning loop runs through the scanner's security manager as system; a
      // ClosedWatchServiceException that reaches this point, as after stop, ends the thread
      // without logging.
      deploymentDirectoryScanner.getSecurityManager().executeAsSystem(this::scanForFiles);
    }
    catch (ClosedWatchServiceException e)
    {
      // exit the thread
    }
    catch (Exception ex)
    {
      LOGGER.error("Error in deployment directory scanner thread", ex);
    }
  }

  private Void scanForFiles() throws InterruptedException
  {
    for (;;)
    {
      // Blocks until a watched directory has events, or throws once the watch service is closed.
      WatchKey key = watcher.take();

      for (WatchEvent<?> event : key.pollEvents())
      {
        handleEvent(key, event);
      }
      
      // Without a reset the key is not signalled again; when reset returns false, the loop and the
      // thread end, even if other directories are still watched.
      boolean valid = key.reset();
      if (!valid)
      {
        break;
      }
    }
    return null;
  }

  private void handleEvent(WatchKey key, WatchEvent<?> event)
  {
    WatchEvent.Kind<?> kind = event.kind();

    // Overflow events carry no file name, so files whose events were lost are not reported.
    if (kind == StandardWatchEventKinds.OVERFLOW) 
    {
      return;
    }

    WatchEvent<Path> pathEvent = asPathWatchEvent(event);
    Path createdFile = pathEvent.context();
    
    Watchable watchable = key.watchable();
    Path path = (Path) watchable;
    
    // The event context is relative to the watched directory: the key for "deploy/Shop" with
    // context "app.zip" gives "deploy/Shop/app.zip" and the application "Shop".
    createdFile = path.resolve(createdFile);
    String applicationName = getApplicationName(path);

    deploymentDirectoryScanner.fileCreated(applicationName, createdFile);
  }

  private String getApplicationName(Path applicationDeploymentDir)
  {
    return applicationDeploymentDir.getFileName().toString();
  }

  private Path getDeploymentDirectory()
  {
    FileSystem fs = FileSystems.getDefault();
    Path deploymentDir = fs.getPath(deploymentDirectory);
    return deploymentDir;
  }

  /**
   * The unchecked cast holds because only ENTRY_CREATE is registered, and its events carry a Path;
   * overflow events return before this call.
   */
  private static WatchEvent<Path> asPathWatchEvent(WatchEvent<?> event)
  {
    return (WatchEvent<Path>) event;
  }
}
