/*
 * Creates project deployers for a process model version, either from a deployment zip file or
 * without one.
 */
package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;

import java.io.File;

public interface IServerToServerDeploymentManager
{
  IProjectDeployer createProjectDeployer(File deploymentZipFile, IProcessModelVersion pmv);

  IProjectDeployer createProjectDeployer(IProcessModelVersion pmv);
}
