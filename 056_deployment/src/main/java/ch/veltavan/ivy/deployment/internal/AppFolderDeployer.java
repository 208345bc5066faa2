/*
 * Replaces a target application folder with a copy of a source folder. execute wraps copy, which
 * backs up the current target through Backup, deletes it, recreates the directory and copies the
 * source tree into it. A missing source is only logged and leaves the target as it was.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.synch.Backup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class AppFolderDeployer
{
  private final Path from;
  private final Path to;
  private final String folderName;
  private final IDeploymentLogger logger;

  public AppFolderDeployer(Path from, Path to, String folderName, IDeploymentLogger logger)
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
      // Any IOException from the backup, delete or copy surfaces unchecked, with the folder name
      // and both paths in the message.
      throw new RuntimeException("Could not copy application '" + folderName + "' folder from '" + from + "' to '" + to + "'", ex);
    }
  }

  private void copy() throws IOException
  {
    if (!Files.exists(from))
    {
      logger.info("No application '" + folderName + "' folder to deploy");
      return;
    }

    Backup backup = new Backup(to, folderName);
    backup.backup(logger);
    PathUtils.delete(to);

    logger.info("Copy application '" + folderName + "' folder '" + from + "' to '" + to + "'");

    Files.createDirectories(to);
    PathUtils.copyDirectory(from, to);
  }

}
