/*
 * Brings a deployment's webapp folder into the application's directory through AppFolderDeployer,
 * first stopping the application's web app context when the deployment supplies such a folder.
 */
package ch.veltavan.ivy.deployment.internal.app;

import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.AppFolderDeployer;

import java.nio.file.Files;
import java.nio.file.Path;

public final class ApplicationWebappDeployer {
  public static final String WEBAPP_FOLDER = "webapp";

  private final Path deployApplicationRootDir;
  private final IApplicationInternal application;

  private final IDeploymentLogger deploymentLogger;

  ApplicationWebappDeployer(IApplicationInternal application, Path deployApplicationRootDir,
          IDeploymentLogger deploymentLogger) {
    this.application = application;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.deploymentLogger = deploymentLogger;
  }

  void deploy() {
    // Without a deployment root there is nothing to deploy.
    if (deployApplicationRootDir == null) {
      return;
    }
    var deployAppConfigFolder = deployApplicationRootDir.resolve(WEBAPP_FOLDER);
    // The context is stopped only when the deployment brings a webapp folder; otherwise
    // AppFolderDeployer runs without stopping it.
    if (Files.exists(deployAppConfigFolder)) {
      application.stopWebAppContext();
    }

    // The target is the webapp subfolder of the application's own directory.
    var appConfigFolder = application.getDirectory().resolve(WEBAPP_FOLDER);
    new AppFolderDeployer(deployAppConfigFolder, appConfigFolder, WEBAPP_FOLDER, deploymentLogger)
        .execute();
  }
}
