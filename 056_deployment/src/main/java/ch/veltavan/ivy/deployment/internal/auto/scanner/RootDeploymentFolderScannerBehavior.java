/*
 * Handles files lying directly in the root deployment directory and takes the target application
 * from the file's base name. It watches only the root and ignores new and deleted entries, since
 * its one folder never changes.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;

import java.nio.file.Path;

/**
 * Supports deployment of files placed into the root deployment directory.
 * The application name is taken from the base name of the file.
 *
 */
class RootDeploymentFolderScannerBehavior implements DeploymentFolderScannerBehavior
{
  private final DeployFolderScanner deployer;
  private final Path rootDeploymentDir;
  private final AbstractWatchService watcher;

  RootDeploymentFolderScannerBehavior(DeployFolderScanner deployer, AbstractWatchService watcher, Path rootDeploymentDir)
  {
    this.deployer = deployer;
    this.watcher = watcher;
    this.rootDeploymentDir = rootDeploymentDir;
  }
  
  @Override
  public void deployAlreadyExistingFiles()
  {
    // Deploys the entries currently in the root; files in subfolders are left to the application
    // behavior.
    deployer.deployFilesInDirectory(rootDeploymentDir);
  }

  @Override
  public void registerWatchService()
  {
    // Registers only the root; subfolders are registered by the application behavior.
    watcher.registerDirectory(rootDeploymentDir);
  }

  @Override
  public boolean isResponsibleForFile(Path fileToDeploy)
  {
    // A file inside a subfolder has a different parent and so is left to the application behavior;
    // paths must be in the same form as the root for equals to match.
    return fileToDeploy.getParent().equals(rootDeploymentDir);
  }

  @Override
  public AutoDeployable createAutoDeployable(Path fileToDeploy, boolean onlyDeployIfProjectHashHasChanged)
  {
    var appName = getApplicationName(fileToDeploy);
    return AutoDeployable.create(appName, fileToDeploy, onlyDeployIfProjectHashHasChanged);
  }

  @Override
  public void informNewFile(Path newFile)
  {
    // NOOP
  }

  @Override
  public void informDeletedFile(Path createdFileAbsolutePath)
  {
    // NOOP
  }
  
  @Override
  public void stop()
  {
    // NOOP
  }

  private String getApplicationName(Path fileToDeploy)
  {
    // The base name as computed by PathUtils becomes the application name.
    return PathUtils.toBasename(fileToDeploy);
  }
}
