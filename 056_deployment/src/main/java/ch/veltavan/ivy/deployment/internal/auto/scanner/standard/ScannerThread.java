/*
 * Bridges directory watch events to a DeploymentQueue. The constructor builds a
 * DeployFolderScanner whose watch service reports events to handleEvent and whose found
 * deployables arrive in deploy. handleEvent passes deletions to the scanner as deleted files and
 * every other event as a new file. deploy adds each deployable to the current queue and replaces
 * that queue with a freshly started one when there is none or the old one refuses. start, stop and
 * restart are synchronized on the instance.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner.standard;

import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;
import ch.veltavan.ivy.deployment.internal.auto.scanner.AbstractWatchService;
import ch.veltavan.ivy.deployment.internal.auto.scanner.DeployFolderScanner;
import ch.veltavan.ivy.deployment.internal.auto.scanner.Deployer;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;

class ScannerThread
{
  private static final Logger LOGGER = Logger.getPackageLogger(ScannerThread.class);
  private final Deployer deployer;
  private DeploymentQueue deploymentQueue;
  private final Object deploymentQueueLock = new Object();
  private final DeployFolderScanner scanner;

  ScannerThread(Deployer deployer, String deploymentDirectory)
  {
    scanner = new DeployFolderScanner(
            deploymentDirectory,
            AbstractWatchService.create(this::handleEvent),
            this::deploy);
    this.deployer = deployer;
  }

  void start()
  {
    // true makes the scanner also pick up files already in the directory at start.
    start(true);
  }

  private synchronized void start(boolean checkForAlreadyExistingFiles)
  {
    try
    {
      LOGGER.debug("Starting scanner thread");
      scanner.start(checkForAlreadyExistingFiles);
    }
    catch (Exception ex)
    {
      // Failures are logged rather than thrown, so a caller switching directories is not
      // interrupted by a scanner that cannot start.
      LOGGER.error("Cannot start deployment directory scanner thread", ex);
    }
  }

  synchronized void stop()
  {
    try
    {
      LOGGER.debug("Stopping scanner thread");
      scanner.stop();
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot stop deployment directory scanner thread", ex);
    }
  }

  synchronized void restart()
  {
    LOGGER.debug("Restart scanner thread");
    stop();
    // Restarts without rescanning existing files, so files already seen are not queued again.
    start(false);
  }

  private void handleEvent(Path directory, WatchEvent<Path> pathEvent)
  {
    WatchEvent.Kind<?> kind = pathEvent.kind();
    Path createdFile = pathEvent.context();
    var createdFileAbsolutePath = directory.resolve(createdFile);
    // Every kind other than ENTRY_DELETE, including ENTRY_MODIFY, is reported to the scanner as a
    // new file.
    if (kind == StandardWatchEventKinds.ENTRY_DELETE)
    {
      scanner.informDeletedFile(createdFileAbsolutePath);
    }
    else
    {
      scanner.informNewFile(createdFileAbsolutePath);
    }
  }

  private void deploy(AutoDeployable deployable)
  {
    synchronized (deploymentQueueLock)
    {
      // A false result from addDeployment means the old queue has finished. The new queue gets the
      // deployable before start(), so its first pass already sees it.
      if (deploymentQueue == null || !deploymentQueue.addDeployment(deployable))
      {
        deploymentQueue = new DeploymentQueue(deployer);
        deploymentQueue.addDeployment(deployable);
        deploymentQueue.start();
      }
    }
  }
}
