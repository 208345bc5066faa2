/*
 * Watches a deployment directory and turns created files into deployments. A watch service reports
 * each event to handleEvent, which informs every registered folder behavior, lets one responsible
 * behavior name the application, and hands a valid deployable to a background DeploymentQueue
 * whose worker is run. deployFilesOnStartup deploys a directory's files synchronously through the
 * same run method. run writes a log file and an error file next to the deployed file and reports
 * success or failure back to the deployable. start and stop share the behaviors list; a start
 * without a stop in between adds a second set of behaviors.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentLogger;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.deployment.directory.log.impl.DeployLogFileWriter;
import ch.veltavan.ivy.deployment.directory.log.impl.ErrorLogFileWriter;
import ch.veltavan.ivy.deployment.log.impl.Log4j2DeploymentLogger;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.watcher.WatchEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class ScannerThread {

  private static final Logger LOGGER = Logger.getLogger(ScannerThread.class);

  /**
   * Created lazily by deploy and replaced when it refuses a deployment; read and written only
   * under deploymentQueueLock.
   */
  private DeploymentQueue deploymentQueue;
  private final Object deploymentQueueLock = new Object();

  private final Path deploymentDirectory;
  private final DeploymentDirectoryWatchService watcher;
  private final List<DeploymentFolderScannerBehavior> behaviors = new ArrayList<>();

  public ScannerThread(Path deploymentDirectory) {
    // The canonical path is handed to each behavior created in start; see toCanonical for the
    // fallback when it cannot be resolved.
    this.deploymentDirectory = toCanonical(deploymentDirectory);
    // The watcher calls handleEvent for every event it reports, whether a deletion or a creation.
    this.watcher = new DeploymentDirectoryWatchService(this::handleEvent);
  }

  public void start() {
    start(true);
  }

  private synchronized void start(boolean checkForAlreadyExistingFiles) {
    try {
      LOGGER.debug("Starting scanner thread");
      // The watcher is started before the behaviors register with it; any exception here or below
      // is logged and swallowed, so a failed start leaves whatever behaviors were already added in
      // the list.
      watcher.start();
      behaviors.add(new RootDeploymentFolderScannerBehavior(this, watcher, deploymentDirectory));
      behaviors
              .add(new ApplicationDeploymentFolderScannerBehavior(this, watcher, deploymentDirectory));
      for (var behavior : behaviors) {
        behavior.registerWatchService();
        // Only the public start scans for existing files; restart passes false, so files present
        // before the restart are not handed to deployAlreadyExistingFiles again.
        if (checkForAlreadyExistingFiles) {
          behavior.deployAlreadyExistingFiles();
        }
      }
    } catch (Exception ex) {
      LOGGER.error("Cannot start deployment directory scanner thread", ex);
    }
  }

  public synchronized void stop() {
    try {
      LOGGER.debug("Stopping scanner thread");
      watcher.stop();
      // Behaviors are cleared because start always adds two fresh ones; without this a restart
      // would leave duplicate behaviors, each reacting to every event.
      behaviors.forEach(DeploymentFolderScannerBehavior::stop);
      behaviors.clear();
    } catch (

    Exception ex) {
      LOGGER.error("Cannot stop deployment directory scanner thread", ex);
    }
  }
  
  synchronized void restart() {
    LOGGER.debug("Restart scanner thread");
    // stop and start are synchronized on this object too, which works because Java monitors are
    // reentrant.
    stop();
    start(false);
  }
  
  private void handleEvent(WatchEvent event) {
    if (event.deleted()) {
      Path deletedFilePath = event.path();
      LOGGER.debug("Entry deleted " + deletedFilePath);
      // Deletions only notify the behaviors; nothing is deployed or queued.
      behaviors.forEach(b -> b.informDeletedFile(deletedFilePath));
      return;
    }
    Path createdFileAbsolutePath = event.path();
    LOGGER.debug("Entry created " + createdFileAbsolutePath);
    // Every behavior hears about the new file before one is chosen, including behaviors not
    // responsible for it.
    behaviors.forEach(b -> b.informNewFile(createdFileAbsolutePath));
    // findAny picks one responsible behavior; if several claim the file, which one is used is not
    // fixed.
    Optional<DeploymentFolderScannerBehavior> behavior = behaviors.stream()
            .filter(b -> b.isResponsibleForFile(createdFileAbsolutePath)).findAny();
    if (!behavior.isPresent()) {
      LOGGER.debug("Could not find a deployment scanner behavior for " + createdFileAbsolutePath);
      return;
    }
    String appName = behavior.get().getApplicationName(createdFileAbsolutePath);
    // false means a watched file is deployed without the project hash condition, unlike the
    // startup path in deployFromDirectory.
    DirectoryDeployable deployable = createDeployable(appName, createdFileAbsolutePath, false);
    if (!deployable.isValid()) {
      LOGGER.debug("Deployable is not a valid file to deploy " + createdFileAbsolutePath);
      return;
    }
    deploy(deployable);
  }

  private void deploy(DirectoryDeployable deployable) {
    synchronized (deploymentQueueLock) {
      // A queue is reused while it accepts deployments; when none exists or addDeployment returns
      // false, a new queue with run as its worker is created, given this deployable and started.
      if (deploymentQueue == null || !deploymentQueue.addDeployment(deployable)) {
        deploymentQueue = new DeploymentQueue(this::run);
        deploymentQueue.addDeployment(deployable);
        deploymentQueue.start();
      }
    }
  }

  /**
   * Deploys synchronously on the caller's thread and looks only at top-level regular files. A
   * missing directory does nothing. A file that fails to deploy is logged and the remaining files
   * are still deployed.
   */
  void deployFilesOnStartup(Path directory) {
    try {
      if (!Files.exists(directory)) {
        return;
      }
      // The stream from Files.list holds an open directory handle, so try-with-resources closes
      // it.
      try (Stream<Path> files = Files.list(directory)) {
        files.filter(f -> !Files.isDirectory(f))
                .forEach(file -> {
                  try {
                    deployFromDirectory(file);
                  } catch (RuntimeException ex) {
                    LOGGER.error("Cannot deploy file '" + file.toAbsolutePath() + "'", ex);
                  }
                });
      }
    } catch (Exception ex) {
      LOGGER.warn("Error while deploying directory '" + directory.toAbsolutePath() + "'", ex);
    }
  }
  
  private void deployFromDirectory(Path createdFile) {
    Optional<DeploymentFolderScannerBehavior> behavior = behaviors.stream()
            .filter(b -> b.isResponsibleForFile(createdFile)).findAny();
    if (!behavior.isPresent()) {
      LOGGER.debug("Could not find a deployment scanner behavior for " + createdFile);
      return;
    }
    String appName = behavior.get().getApplicationName(createdFile);
    // true passes onlyDeployIfProjectHashHasChanged to the builder, unlike the false used by
    // handleEvent.
    DirectoryDeployable deployable = createDeployable(appName, createdFile, true);
    if (!deployable.isValid()) {
      LOGGER.debug("Deployable is not a valid file to deploy " + createdFile);
      return;
    }
    // Runs on the caller's thread rather than through the queue, so a RuntimeException from run
    // reaches the catch in deployFilesOnStartup.
    run(deployable);
  }

  private DirectoryDeployable createDeployable(String appName, Path fileToDeploy,
          boolean onlyDeployIfProjectHashHasChanged) {
    Deployable deployable = Deployable.create().appName(appName).fileToDeploy(fileToDeploy)
            .onlyDeployIfProjectHashHasChanged(onlyDeployIfProjectHashHasChanged).toDeployable();
    return new DirectoryDeployable(deployable);
  }

  private void run(DirectoryDeployable deployable) {
    LOGGER.debug("Deployer handles file " + deployable.getAbsolutePath());
    // run is also the queue's worker callback, so validity is checked here too; an invalid
    // deployable returns before preclean and cleanup.
    if (!deployable.isValid()) {
      return;
    }

    deployable.preclean();
    try {
      Path dir = deployable.getPath().getParent();
      // Log files sit beside the deployed file: for a name "x" they are x.deploymentLog, which is
      // appended to across runs, and x.deploymentError.
      try (var logFile = new DeployLogFileWriter(dir.resolve(deployable.getName() + ".deploymentLog"))) {
        var errorFile = new ErrorLogFileWriter(dir.resolve(deployable.getName() + ".deploymentError"));
        // The error file is deleted first so it only holds errors from this run.
        errorFile.clear();

        DeployLog log = DeployLog.of(new Log4j2DeploymentLogger(), logFile, errorFile);

        DeploymentRunner.create().log(log).deploy(deployable.deployable());

        // Reached only when deploy returns without throwing; the log file is closed before the
        // catch or finally runs.
        deployable.deployed();
      }

    } catch (RuntimeException ex) {
      // Any RuntimeException, including a log file that cannot be opened, marks the deployable as
      // not deployed and is rethrown; cleanup in finally runs on both paths.
      deployable.notDeployed();
      throw ex;
    } finally {
      deployable.cleanup();
    }
  }

  private static Path toCanonical(Path path) {
    try {
      // toRealPath resolves symbolic links and throws IOException when the path does not exist, in
      // which case the plain absolute path is used.
      return path.toRealPath();
    } catch (IOException ex) {
      return path.toAbsolutePath();
    }
  }
}
