/*
 * Copies the webapp folder of an unpacked deployment into the application's own directory through
 * AppFolderDeployer.
 */
package ch.veltavan.ivy.deployment.app.impl;

import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.impl.AppFolderDeployer;

import java.nio.file.Files;
import java.nio.file.Path;

public final class ApplicationWebappDeployer
{
  public static final String WEBAPP_FOLDER = "webapp";

  private final Path deployApplicationRootDir;
  private final IApplicationInternal application;
  private final DeployLog deploymentLogger;

  ApplicationWebappDeployer(IApplicationInternal application, Path deployApplicationRootDir, DeployLog deploymentLogger)
  {
    this.application = application;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.deploymentLogger = deploymentLogger;
  }

  void deploy()
  {
    // Without a deployment root there is nothing to copy, so the application is left untouched.
    if (deployApplicationRootDir == null)
    {
      return;
    }
    var deployAppConfigFolder = deployApplicationRootDir.resolve(WEBAPP_FOLDER);
    // The running web context is stopped only when the deployment brings its own webapp folder;
    // the copy below still runs in both cases.
    if (Files.exists(deployAppConfigFolder))
    {
      application.stopWebAppContext();
    }

    var appConfigFolder = application.getDirectory().resolve(WEBAPP_FOLDER);
    new AppFolderDeployer(deployAppConfigFolder, appConfigFolder, WEBAPP_FOLDER, deploymentLogger).execute();
  }
}
