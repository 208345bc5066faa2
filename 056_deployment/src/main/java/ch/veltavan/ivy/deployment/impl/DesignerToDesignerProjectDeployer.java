/*
 * Deploys a process model version inside the designer with fixed options that synchronise all role
 * members and deploy test users. deploy runs every DESIGNER-category project deployer on one
 * shared context, refreshes the version's app configuration, and then notifies each deployment
 * invalidation through afterDesigner.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

public class DesignerToDesignerProjectDeployer
{
  public static final DeploymentOptions DESIGNER = DeploymentOptions.create()
          .roleMemberSynch(DeploymentOptions.RoleMemberSynch.ALL)
          .deployTestUsers(DeploymentOptions.TestUser.TRUE).toOptions();

  private final IProcessModelVersion pmv;

  public DesignerToDesignerProjectDeployer(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
  }

  public void deploy()
  {
    var wfPmv = IWorkflowProcessModelVersion.of(pmv);
    var ctx = ProjectDeployerContext.create().pmv(wfPmv).options(DESIGNER).toContext();

    for (var deployer : ProjectDeployer.allOf(ProjectDeployer.Category.DESIGNER))
    {
      deployer.deploy(ctx);
    }
    // Runs once, after all deployers and before any invalidator is notified.
    IProcessModelVersionInternal.of(pmv).refreshAppConfig();

    for(DeploymentInvalidation invalidator : DeploymentInvalidation.all())
    {
      invalidator.afterDesigner(pmv);
    }
  }

}
