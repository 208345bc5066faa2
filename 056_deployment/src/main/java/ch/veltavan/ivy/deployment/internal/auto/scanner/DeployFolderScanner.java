package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;
import ch.veltavan.log.Logger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Watches for files in the deployment directory and deploys them to the responsible application.
 * <h3>File only deployment</h3>
 * Place the file directly into root directory: Will deploy to the application named after the base name of the file.
 * <p>
 * <h3>Application deployment</h3>
 * Place the file inside subdirectory: Will deploy to the application named after the subdirectory.<br> 
 * <p>
 * See {@link RootDeploymentFolderScannerBehavior} and {@link ApplicationDeploymentFolderScannerBehavior} for details.
 *
 */
public class DeployFolderScanner
{
  private static final Logger LOGGER = Logger.getPackageLogger(DeployFolderScanner.class);
  private final Path deploymentDirectory;
  private final AbstractWatchService watcher;
  private final Deployer deployer;
  private final List<DeploymentFolderScannerBehavior> behaviors = new ArrayList<>();

  public DeployFolderScanner(String deploymentDirectory, AbstractWatchService watcher, Deployer deployer)
  {
    this.deployer = deployer;
    // Canonicalised so that the parent equality checks in the behaviors compare like forms of the
    // path.
    this.deploymentDirectory = FileUtil.toCanonical(Path.of(deploymentDirectory));
    this.watcher = watcher;
  }

  /**
   * Creates the watch services and initial deployment folder watcher behaviors 
   *
   * @param checkForAlreadyExistingFiles <code>true</code> automatically deploys found files in all current deployment directories at this time
   */
  public void start(boolean checkForAlreadyExistingFiles)
  {
    // Started before the behaviors register directories, which need a created watcher.
    this.watcher.start();
    this.behaviors.add(new RootDeploymentFolderScannerBehavior(this, watcher, deploymentDirectory));
    this.behaviors.add(new ApplicationDeploymentFolderScannerBehavior(this, watcher, deploymentDirectory));

    // Each behavior registers its directories before deploying existing files, so files arriving
    // in between are still reported by the watcher.
    for (var behavior : behaviors)
    {
      behavior.registerWatchService();
      if (checkForAlreadyExistingFiles)
      {
        behavior.deployAlreadyExistingFiles();
      }
    }
  }

  public void stop()
  {
    // The watcher stops first, so no further events reach the behaviors while they detach their
    // listeners.
    watcher.stop();
    behaviors.forEach(DeploymentFolderScannerBehavior::stop);
    // Cleared so that a following start does not keep the old behaviors next to the new ones.
    behaviors.clear();
  }

  void deployFilesInDirectory(Path directory)
  {
    try
    {
      if (!Files.exists(directory))
      {
        return;
      }
      var files = FileUtil.getFiles(directory);
      // Existing files are deployed only if the project hash changed, so files already deployed
      // unchanged are not redeployed.
      files.stream().forEach(existingFile -> deploy(existingFile, true));
    }
    catch(Exception ex)
    {
      // Logged as a warning and swallowed so one failing directory does not abort the caller.
      LOGGER.warn("Error while deploying directory '" + directory.toAbsolutePath() + "'", ex);
    }
  }

  public void deploy(Path createdFile, boolean onlyDeployIfProjectHashHasChanged)
  {
    var behavior = findResponsibleBehavior(createdFile);
    // Files outside the root and the application directories are ignored.
    if (behavior.isEmpty())
    {
      LOGGER.debug("Could not find a deployment scanner behavior for " + createdFile);
      return;
    }

    var deployable = behavior.get().createAutoDeployable(createdFile, onlyDeployIfProjectHashHasChanged);
    if (!deployable.isValid())
    {
      LOGGER.debug("Deployable is not a valid file to deploy " + createdFile);
      return;
    }

    deployer.deploy(deployable);
  }

  public void informNewFile(Path createdFileAbsolutePath)
  {
    LOGGER.debug("Entry created " + createdFileAbsolutePath);    
    // Behaviors see the entry first, so a new application directory is registered before deploy
    // runs. New files are deployed even if their hash is unchanged.
    behaviors.forEach(b -> b.informNewFile(createdFileAbsolutePath));
    deploy(createdFileAbsolutePath, false);
  }

  public void informDeletedFile(Path createdFileAbsolutePath)
  {
    LOGGER.debug("Entry deleted " + createdFileAbsolutePath);
    behaviors.forEach(b -> b.informDeletedFile(createdFileAbsolutePath));
  }

  private Optional<DeploymentFolderScannerBehavior> findResponsibleBehavior(Path fileToDeploy)
  {
    return behaviors.stream()
            .filter(b -> b.isResponsibleForFile(fileToDeploy))
            .findAny();
  }
}
