package ch.veltavan.ivy.deployment;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.impl.DesignerToDesignerProjectDeployer;
import ch.veltavan.ivy.deployment.impl.ServerToServerProjectDeployer;
import ch.veltavan.ivy.deployment.impl.WebIdeToWebIdeProjectDeployer;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;

import jakarta.inject.Singleton;

import java.nio.file.Path;

/**
 * Provides services used by the IDE for deployment operations.
 */
@Singleton
public final class InternalDeploymentService {

  public static InternalDeploymentService instance() {
    return DiCore.getGlobalInjector().getInstance(InternalDeploymentService.class);
  }

  /**
   * Deploy the project into an engine directory.
   *
   * @param projectDirectory project directory
   * @param pmv target process model version
   */
  public void deployToPmv(Path projectDirectory, IProcessModelVersion pmv, DeploymentContext context) throws Exception {
    // Wraps the directory in a ProjectLocation and deploys it into the given PMV.
    new ServerToServerProjectDeployer(new ProjectLocation(projectDirectory), pmv).deploy(context);
  }


  /**
   * Deploy the project to the WebIDE.
   *
   * @param projectDirectory  project directory
   * @param pmv target process model version
   */
  public void deployToWebIde(Path projectDirectory, IProcessModelVersion pmv, DeploymentContext context) throws Exception {
    new WebIdeToWebIdeProjectDeployer(new ProjectLocation(projectDirectory), pmv).deploy(context);
  }

  /**
   * Deploy the project into the local engine directly.
   *
   * @param pmv a PMV to deploy into
   */
  public synchronized void deployToDesigner(IProcessModelVersion pmv) {
    new DesignerToDesignerProjectDeployer(pmv).deploy();
  }

}
