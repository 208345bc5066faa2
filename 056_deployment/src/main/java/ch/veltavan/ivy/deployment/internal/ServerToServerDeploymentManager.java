/*
 * Factory that hands out ServerToServerProjectDeployer instances for a target process model
 * version, with or without a source directory.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;
import ch.veltavan.ivy.deployment.restricted.IProjectDeployer;
import ch.veltavan.ivy.deployment.restricted.IServerToServerDeploymentManager;

import java.io.File;

public class ServerToServerDeploymentManager implements IServerToServerDeploymentManager
{
  /**
   * Used as both name and id of the temporary process model that TemporaryIvyProject creates in,
   * and removes from, the system application.
   */
  public static final String TEMPORARY_PROCESS_MODEL_FOR_DEPLOYMENT = "deploy";
  
  @Override
  public IProjectDeployer createProjectDeployer(File directoryOfProjectToDeploy,
          IProcessModelVersion processModelVersionToDeployTo)
  {
    return new ServerToServerProjectDeployer(ProjectLocation.ofNullable(directoryOfProjectToDeploy), processModelVersionToDeployTo);
  }
  
  @Override
  public IProjectDeployer createProjectDeployer(IProcessModelVersion processModelVersionToDeployTo)
  {
    // Without a directory, the deployer is given a null location.
    return new ServerToServerProjectDeployer(null, processModelVersionToDeployTo);
  }
  
}
