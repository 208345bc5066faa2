/*
 * Replaces a target application folder with a copy of a source folder, after backing up the
 * current target. When the source does not exist nothing is backed up or deleted. execute turns
 * any IOException from the copy into a RuntimeException that names the folder, the source and the
 * target.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.synch.impl.Backup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class AppFolderDeployer
{
  private final Path from;
  private final Path to;
  private final String folderName;
  private final DeployLog logger;

  public AppFolderDeployer(Path from, Path to, String folderName, DeployLog logger)
  {
    this.from = from;
    this.to = to;
    this.folderName = folderName;
    this.logger = logger;
  }

  public void execute()
  {
    try
    {
      copy();
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not copy application '"+this.folderName+"' folder from '"+this.from+"' to '"+this.to+"'", ex);
    }
  }

  /**
   * Order matters: the backup is taken before the target is deleted, and the target directory is
   * recreated before the source is copied into it.
   */
  private void copy() throws IOException
  {
    if (!Files.exists(from))
    {
      logger.info("No application '"+folderName+"' folder to deploy");
      return;
    }
    Backup backup = new Backup(to, folderName);
    backup.backup(logger);
    PathUtils.delete(to);
    logger.info("Copy application '"+folderName+"' folder '"+from+"' to '"+to+"'");
    Files.createDirectories(to);
    PathUtils.copyDirectory(from, to);
  }

}
