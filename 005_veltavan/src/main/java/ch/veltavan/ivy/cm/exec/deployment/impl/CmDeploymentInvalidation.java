package ch.veltavan.ivy.cm.exec.deployment.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;

/**
 * Invalidates the content management cache of a deployed process model version.
 */
public class CmDeploymentInvalidation implements DeploymentInvalidation
{

  @Override
  public void after(IProcessModelVersion pmv)
  {
    ContentManagementManager manager = ContentManagementManager.instance();
    // After a version is deployed, its cached content management state is invalidated so later
    // lookups see the deployed content. A version that no project stands for has nothing cached.
    var project = Project.of(pmv);
    if (project != null)
    {
      manager.invalidateCache(project);
    }
  }

}
