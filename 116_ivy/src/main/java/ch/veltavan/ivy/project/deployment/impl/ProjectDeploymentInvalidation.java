/*
 * Before a process model version is redeployed, clears the cached data model of its project in
 * every resource data model provider, then clears that project's preference scope context in the
 * resource persistence service.
 */
package ch.veltavan.ivy.project.deployment.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.internal.IvyProjectManager;

public class ProjectDeploymentInvalidation implements DeploymentInvalidation
{

  @Override
  public void before(IProcessModelVersion pmv)
  {
    // The cast to the internal manager is needed to reach its data model provider manager.
    var manager = (IvyProjectManager) IIvyProjectManager.instance();
    for (var provider : manager.getDataModelProviderManager().getResourceDataModelProviders())
    {
      var dm = provider.getProjectDataModelFor(pmv.project());
      dm.clearCache();
    }
    IResourcePersistencyService.instance().clearProjectPreferenceScopeContext(IIvyProject.of(pmv.project()).getProject());
  }

}
