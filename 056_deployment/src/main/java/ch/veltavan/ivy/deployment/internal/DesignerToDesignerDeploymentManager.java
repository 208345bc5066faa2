/*
 * Singleton manager that deploys a designer project by building a new
 * DesignerToDesignerProjectDeployer for each call. Because the method is synchronized, deployments
 * through this shared instance run one after another.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.deployment.restricted.IDesignerToDesignerDeploymentManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public class DesignerToDesignerDeploymentManager implements IDesignerToDesignerDeploymentManager
{

  @Override
  public synchronized void deployProject(IIvyProject project, IProgressMonitor monitor) throws PersistencyException,
          ResourceDataModelException
  {
    // A fresh deployer for each call, so no deployment state carries over between projects.
    DesignerToDesignerProjectDeployer deployer = new DesignerToDesignerProjectDeployer(project);
    deployer.deploy(monitor);
  }

}
