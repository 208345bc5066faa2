/*
 * Finds deployable files in a deployment directory tree, deploys them and keeps watching the tree
 * for new entries. start() deploys every file already present and then calls startWatcher(), which
 * registers directory watches and an application-created listener; handleEvent then sends newly
 * seen files through a DeploymentQueue that calls deploy. A file's place in the tree decides its
 * target: directly in the root it becomes a new app version, and at root/context/app/version/file
 * it goes to that context, app and version. start, startWatcher and stop share the object monitor,
 * while the queue is guarded by its own queueLock.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.event.AppEventListener;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.DeployTarget;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.deployment.directory.log.impl.DeployLogFileWriter;
import ch.veltavan.ivy.deployment.directory.log.impl.ErrorLogFileWriter;
import ch.veltavan.ivy.deployment.log.impl.Log4j2DeploymentLogger;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.watcher.WatchEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class ScannerThread
{
  private static final Logger LOGGER = Logger.getLogger(ScannerThread.class);

  /**
   * Only deployViaQueue reads or replaces this, under queueLock; a new queue is made when none
   * exists or the current one refuses a deployable.
   */
  private DeploymentQueue queue;
  private final Object queueLock = new Object();
  private final Path deploymentDirectory;
  private final DeploymentDirectoryWatchService watcher;
  /**
   * Set by startWatcher and unregistered and cleared by stop, so stop must follow a successful
   * startWatcher to detach the same listener.
   */
  private DeploymentAppEventListener listener;

  public ScannerThread(Path deploymentDirectory)
  {
    this.deploymentDirectory = toCanonical(deploymentDirectory);
    this.watcher = new DeploymentDirectoryWatchService(this::handleEvent);
  }

  /**
   * toRealPath resolves links but needs the path to exist, so a missing directory falls back to
   * its absolute form; resolveTarget compares parents against this value with equals.
   */
  private static Path toCanonical(Path path)
  {
    try
    {
      return path.toRealPath();
    }
    catch (IOException ex)
    {
      return path.toAbsolutePath();
    }
  }

  public synchronized void start()
  {
    try
    {
      // Created before scanning so that Files.walk in allDirs has a root to walk.
      Files.createDirectories(deploymentDirectory);
      // The initial scan deploys on the calling thread, not through the queue; a file that fails
      // is logged and the rest go on, and watching begins only after every file has been handled.
      allDirs().forEach(dir ->
      {
        toDeployablesFromDirectory(dir)
        .forEach(deployable ->
        {
          try
          {
            deploy(deployable);
          }
          catch (RuntimeException ex)
          {
            LOGGER.error("Cannot deploy file " + deployable.getAbsolutePath(), ex);
          }
        });
      });
      startWatcher();
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot start deployment directory scanner thread", ex);
    }
  }

  /**
   * starts only the watcher - see {@link #start()}
   */
  public synchronized void startWatcher()
  {
    try
    {
      LOGGER.debug("Starting scanner thread");
      watcher.start();

      // Adds the new and released folders for each known application first, so refreshWatchers
      // also picks them up.
      ApplicationRepository.instance().all()
      .map(Application::key)
      .forEach(this::createDeployDir);

      refreshWatchers();
      listener = new DeploymentAppEventListener();
      AppEvents.register(listener);
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot start deployment directory scanner thread", ex);
    }
  }

  public synchronized void stop()
  {
    try
    {
      LOGGER.debug("Stopping scanner thread");
      // The deployment queue is left alone here; only the watcher and the listener are detached.
      watcher.stop();
      AppEvents.unregister(listener);
      listener = null;
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot stop deployment directory scanner thread", ex);
    }
  }

  private void handleEvent(WatchEvent event)
  {
    Path path = event.path();
    // A deletion only drops the watch; nothing is undeployed.
    if (event.deleted())
    {
      LOGGER.debug("Entry deleted " + path);
      watcher.unregister(path);
      return;
    }

    try
    {
      // Waits 200 ms before inspecting the entry; an interrupt turns into a RuntimeException for
      // the watcher.
      Thread.sleep(200);
    }
    catch (InterruptedException ex)
    {
      throw new RuntimeException(ex);
    }

    LOGGER.debug("Entry created " + path);
    refreshWatchers(); // new entry in deployment dir? register it
    if (Files.isDirectory(path))
    {
      // A new directory triggers a rescan of every directory, so files already present elsewhere
      // are queued again, not only those in the new directory.
      allDirs().forEach(dir ->
      {
        for (DirectoryDeployable deployables : toDeployablesFromDirectory(dir))
        {
          deployViaQueue(deployables);
        }
      });
    }
    else
    {
      var deployable = createDeployable(path);
      if (deployable != null)
      {
        deployViaQueue(deployable);
      }
    }
  }

  private void deployViaQueue(DirectoryDeployable deployable)
  {
    synchronized (queueLock)
    {
      // When addDeployment returns false the current queue did not take the item, so a fresh queue
      // with deploy as its worker is started; holding queueLock keeps two events from both
      // starting queues.
      if (queue != null && queue.addDeployment(deployable))
      {
        return; // added to the running queue
      }
      queue = new DeploymentQueue(this::deploy);
      queue.addDeployment(deployable);
      queue.start();
    }
  }

  private List<DirectoryDeployable> toDeployablesFromDirectory(Path directory)
  {
    try (Stream<Path> list = Files.list(directory))
    {
      // Subdirectories, files with no resolvable target and invalid deployables are dropped; a
      // listing error yields an empty list so callers skip that directory.
      return list.filter(file -> !Files.isDirectory(file))
              .map(this::createDeployable)
              .filter(Objects::nonNull)
              .toList();
    }
    catch (Exception ex)
    {
      LOGGER.warn("Error while deploying directory '" + directory + "'", ex);
      return List.of();
    }
  }

  private void deploy(DirectoryDeployable deployable)
  {
    LOGGER.debug("Deployer handles file " + deployable.getAbsolutePath());
    // An invalid deployable returns here without preclean or cleanup.
    if (!deployable.isValid())
    {
      return;
    }
    deployable.preclean();
    try
    {
      Path dir = deployable.getPath().getParent();
      // The log sits next to the deployed file as name plus .deploymentLog and is appended across
      // runs, while the error file is deleted first so it holds only this attempt's errors.
      try (DeployLogFileWriter logFile = new DeployLogFileWriter(dir.resolve(deployable.getName()+".deploymentLog")))
      {
        ErrorLogFileWriter errorFile = new ErrorLogFileWriter(dir.resolve(deployable.getName()+".deploymentError"));
        errorFile.clear();
        DeployLog log = DeployLog.of(new Log4j2DeploymentLogger(), logFile, errorFile);
        DeploymentRunner.create().log(log).deploy(deployable.deployable());
        deployable.deployed();
      }
    }
    catch (RuntimeException ex)
    {
      // Marked as not deployed and rethrown so start can log the file; the finally block runs
      // cleanup after success and after failure.
      deployable.notDeployed();
      throw ex;
    }
    finally
    {
      deployable.cleanup();
    }
  }

  private DirectoryDeployable createDeployable(Path file)
  {
    DeployTarget target = resolveTarget(file);
    if (target == null)
    {
      return null;
    }

    DeploymentOptions opts = DeploymentOptionsFile.read(file);
    Deployable deployable = Deployable.create()
            .target(target)
            .fileToDeploy(file)
            .options(opts)
            .toDeployable();
    var dirDeployable = new DirectoryDeployable(deployable);
    if (!dirDeployable.isValid())
    {
      LOGGER.debug("Deployable is not a valid file to deploy " + file);
      return null;
    }
    return dirDeployable;
  }

  private DeployTarget resolveTarget(Path file)
  {
    // A file directly in the root becomes a new application version named by PathUtils.toBasename
    // of the file.
    if (file.getParent().equals(deploymentDirectory))
    {
      return DeployTarget.create()
              .newAppVersion(PathUtils.toBasename(file))
              .toTarget();
    }
    // Example: with root /srv/deploy, the file /srv/deploy/ctx/shop/new/shop.zip yields context
    // ctx, app shop and version new; any other depth gets no target.
    if (file.getNameCount() > 3)
    {
      var appVersionDir = file.getParent();
      var appNameDir = appVersionDir.getParent();
      var securityContextNameDir = appNameDir.getParent();
      var deploymentDirectoryDir = securityContextNameDir.getParent();
      if (deploymentDirectory.equals(deploymentDirectoryDir))
      {
        var appVersion = appVersionDir.getFileName().toString();
        var appName = appNameDir.getFileName().toString();
        var securityContextName = securityContextNameDir.getFileName().toString();

        return DeployTarget.create()
                .securityContextName(securityContextName)
                .appName(appName)
                .appVersion(DeployTarget.DeployAppVersion.of(appVersion))
                .toTarget();
      }
    }
    return null;
  }

  private void refreshWatchers()
  {
    watcher.register(allDirs());
  }

  private List<Path> allDirs()
  {
    // Depth 4 reaches the root (0), context (1), app (2), version (3) and one level further; names
    // starting with a dot are skipped.
    try (var walker = Files.walk(deploymentDirectory, 4))
    {
      return walker
              // entry must be a directory
              .filter(path -> Files.isDirectory(path))
              // entry must not start with . (hidden)
              .filter(path ->! path.getFileName().toString().startsWith("."))
              .toList();
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Example: key with context ctx and app shop creates root/ctx/shop/new and
   * root/ctx/shop/released; a failure is only logged.
   */
  private void createDeployDir(AppKey appKey)
  {
    Path dir = deploymentDirectory
            .resolve(appKey.context())
            .resolve(appKey.app());
    try
    {
      Files.createDirectories(dir.resolve("new"));
      Files.createDirectories(dir.resolve("released"));
    }
    catch (IOException ex)
    {
      LOGGER.warn("Could not create deployment directory " + dir, ex);
    }
  }

  private class DeploymentAppEventListener implements AppEventListener
  {
    /**
     * A newly created application gets its folders, and they are put under watch at once.
     */
    @Override
    public void notify(AppEvents.AppCreatedEvent event)
    {
      createDeployDir(event.key());
      refreshWatchers();
    }
  }
}
