/*
 * Deploys a designer project's resources into its own process model version. Every overload ends
 * in deploy(context), which runs each resource deployer registered for "designer" against the
 * workflow view of that version. The no-argument and monitor overloads build a context with
 * designer options and then refresh the application configuration; deploy(context) alone does not.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class DesignerToDesignerProjectDeployer
{
  private final IProcessModelVersionInternal pmv;

  public DesignerToDesignerProjectDeployer(IIvyProject project)
  {
    this.pmv = (IProcessModelVersionInternal) project.getProcessModelVersion();
  }

  public void deploy()
  {
    DeploymentContext context = createDeploymentContext();
    deploy(context);
    pmv.refreshAppConfig();
  }

  /**
   * Like deploy(), telling the given monitor the progress.
   */
  public void deploy(IProgressMonitor monitor)
  {
    // Copies the default designer context and adds only the monitor, so the options match those of
    // deploy().
    deploy(DeploymentContext.create(createDeploymentContext()).progressMonitor(monitor).toDeploymentContext());
    pmv.refreshAppConfig();
  }

  public void deploy(DeploymentContext context)
  {
    List<IProjectResourceDeployer> deployers = IProjectResourceDeployer.allOf("designer");
    IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(pmv);
    for (IProjectResourceDeployer deployer : deployers)
    {
      deployer.deploy(wfPmv, context);
    }
  }

  private static DeploymentContext createDeploymentContext() {
    return DeploymentContext.create()
            .options(DeploymentOptions.DESIGNER)
            .toDeploymentContext();
  }
  
}
