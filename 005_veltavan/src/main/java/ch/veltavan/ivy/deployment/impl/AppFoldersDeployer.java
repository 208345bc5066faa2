/*
 * Replaces an application's config and then its webapp folder in target with the copies from
 * source. A folder missing from source is skipped and the target copy is left as it is. An
 * existing target folder is deleted before copying, so files not in source don't remain. Any
 * failure is rethrown with both paths and stops the remaining folders.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.DeployLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class AppFoldersDeployer
{
  public static final String CONFIG = "config";
  public static final String WEBAPP = "webapp";

  /**
   * The order is config first, then webapp.
   */
  private static final List<String> FOLDERS = List.of(CONFIG, WEBAPP);

  private final DeployLog log;
  private final Path source;
  private final Path target;
  private final Runnable webAppInvalidator;

  public AppFoldersDeployer(DeployLog log, Path source, Path target, Runnable webAppInvalidator)
  {
    this.log = log;
    this.source = source;
    this.target = target;
    this.webAppInvalidator = webAppInvalidator;
  }

  public void deploy()
  {
    for (var folderName : FOLDERS)
    {
      var sourceFolder = source.resolve(folderName);
      var targetFolder = target.resolve(folderName);
      try
      {
        if (!Files.exists(sourceFolder))
        {
          log.info("No application '"+sourceFolder+"' folder to deploy");
          continue;
        }
        if (WEBAPP.equals(folderName))
        {
          // The invalidator runs only when a webapp source exists, and before the old webapp
          // folder is deleted.
          webAppInvalidator.run();
        }
        if (Files.exists(targetFolder))
        {
          log.info("Delete existing application '"+folderName+"' folder in '"+targetFolder+"'");
          PathUtils.delete(targetFolder);
        }
        log.info("Copy application '"+folderName+"' folder '"+sourceFolder+"' to '"+targetFolder+"'");
        PathUtils.copyDirectory(sourceFolder, targetFolder);
      }
      catch (Exception ex)
      {
        throw new RuntimeException("Could not copy application '"+folderName+"' folder from '"+sourceFolder+"' to '"+targetFolder+"'", ex);
      }
    }
  }

}
