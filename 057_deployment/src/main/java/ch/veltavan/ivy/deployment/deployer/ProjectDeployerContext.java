/*
 * Bundles what a project deployer needs for one process model version: its log, deployment
 * options, multi-project flag and the root folder of its project. The builder falls back to the
 * no-op log and the default options, and of(...) copies log, options and multi-project flag from a
 * deployment context.
 */
package ch.veltavan.ivy.deployment.deployer;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.io.resource.RootFolder;

public record ProjectDeployerContext(
        IProcessModelVersion pmv,
        DeployLog log,
        DeploymentOptions options,
        RootFolder projectRoot,
        boolean multiProject)
{
  /**
   * Looked up through the version's application on each call rather than stored in the record.
   */
  public ISecurityContext securityContext()
  {
    return pmv.getApplication().getSecurityContext();
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static ProjectDeployerContext of(DeploymentContext ctx, IProcessModelVersion pmv)
  {
    return create()
    .pmv(pmv)
    .log(ctx.log())
    .options(ctx.options())
    .multiProject(ctx.multiProject())
    .toContext();
  }

  public static final class Builder
  {
    private IProcessModelVersion pmv;
    private DeployLog log = DeployLog.NULL;
    private boolean multiProject;
    private DeploymentOptions options = DeploymentOptions.DEFAULT;

    public Builder pmv(IProcessModelVersion pmv)
    {
      this.pmv = pmv;
      return this;
    }

    public Builder log(DeployLog log)
    {
      this.log = log;
      return this;
    }

    public Builder options(DeploymentOptions options)
    {
      this.options = options;
      return this;
    }

    public Builder multiProject(boolean multiProject)
    {
      this.multiProject = multiProject;
      return this;
    }

    public ProjectDeployerContext toContext()
    {
      // The project root is derived from the version here, so pmv must be set before toContext is
      // called; a null pmv throws a NullPointerException at this line.
      return new ProjectDeployerContext(pmv, log, options, pmv.project().fs().root(), multiProject);
    }
  }
}
