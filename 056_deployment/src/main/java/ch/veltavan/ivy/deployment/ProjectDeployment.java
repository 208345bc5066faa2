/*
 * Provides static entry points for deploying a project directory into a process model version and
 * for getting a validator from the global injector. The deploy overload that takes user, host,
 * monitor and logger builds a DeploymentContext from them and passes it to the context-taking
 * deploy. That overload gives the work to a ServerToServerProjectDeployer.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.internal.ServerToServerProjectDeployer;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

@PublicAPI(IvyScriptVisibility.EXPERT)
@Deprecated(forRemoval = true, since = "9.3")
@SuppressWarnings("deprecation")
public class ProjectDeployment {

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public static ProjectDeploymentValidator newDeploymentValidator() {
    return ProjectDeploymentValidator.create();
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public static void deploy(File projectDirectory,
          IProcessModelVersion processModelVersion, String userName,
          String hostName, IProgressMonitor progressMonitor,
          IDeploymentLogger protocolLogger)
          throws Exception {
    // Only these four values are set on the builder before it becomes a context.
    var context = DeploymentContext.create()
            .userName(userName)
            .hostName(hostName)
            .progressMonitor(progressMonitor)
            .deploymentLogger(protocolLogger)
            .toDeploymentContext();
    deploy(projectDirectory, processModelVersion, context);
  }

  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public static void deploy(File projectDirectory,
          IProcessModelVersion processModelVersion, DeploymentContext context)
          throws Exception {

    // ofNullable means this method does not reject a null directory; it passes it on to
    // ProjectLocation and the deployer.
    var deployer = new ServerToServerProjectDeployer(ProjectLocation.ofNullable(projectDirectory), processModelVersion);
    deployer.deploy(context);
  }
}
