/*
 * Treats the root deployment directory itself as the single deployment folder: only files directly
 * inside it belong here, and the application name comes from the file's basename. The set of
 * folders never changes, so new and deleted files and stop are ignored.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.io.PathUtils;

import java.nio.file.Path;

class RootDeploymentFolderScannerBehavior implements DeploymentFolderScannerBehavior
{

  private final ScannerThread deployer;
  private final Path rootDeploymentDir;
  private final DeploymentDirectoryWatchService watcher;

  RootDeploymentFolderScannerBehavior(ScannerThread deployer, DeploymentDirectoryWatchService watcher, Path rootDeploymentDir)
  {
    this.deployer = deployer;
    this.watcher = watcher;
    this.rootDeploymentDir = rootDeploymentDir;
  }

  @Override
  public void deployAlreadyExistingFiles()
  {
    deployer.deployFilesOnStartup(rootDeploymentDir);
  }

  @Override
  public void registerWatchService()
  {
    watcher.register(rootDeploymentDir);
  }

  @Override
  public boolean isResponsibleForFile(Path fileToDeploy)
  {
    // Files in subfolders have a different parent and are left to the application folder behavior.
    return fileToDeploy.getParent().equals(rootDeploymentDir);
  }

  @Override
  public void informNewFile(Path newFile)
  {}

  @Override
  public void informDeletedFile(Path createdFileAbsolutePath)
  {}

  @Override
  public void stop()
  {}

  @Override
  public String getApplicationName(Path fileToDeploy)
  {
    return PathUtils.toBasename(fileToDeploy);
  }

}
