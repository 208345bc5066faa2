/*
 * Holds what a project deployer needs: security context, deploy log, deployment options and
 * project root folder. of builds one from a DeploymentContext, copying its log and options and
 * adding the given security context and root.
 */
package ch.veltavan.ivy.deployment.deployer;

import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.io.resource.RootFolder;

public record ProjectDeployerContext(ISecurityContext securityContext, DeployLog log,
    DeploymentOptions options, RootFolder projectRoot) {

  public static Builder create() {
    return new Builder();
  }
  
  public static ProjectDeployerContext of(DeploymentContext deploymentCtx, ISecurityContext ctx, RootFolder root) {
    return create()
            .ctx(ctx)
            .log(deploymentCtx.log())
            .root(root)
            .options(deploymentCtx.options())
            .toContext();
  }

  public static final class Builder {
    private ISecurityContext ctx;
    /**
     * These defaults apply only when the matching setters are not called. ctx and root stay null
     * unless set, while log and options fall back to DeployLog.NULL and DeploymentOptions.DEFAULT.
     */
    private DeployLog log = DeployLog.NULL;
    private DeploymentOptions options = DeploymentOptions.DEFAULT;
    private RootFolder root;

    public Builder ctx(ISecurityContext securityContext) {
      this.ctx = securityContext;
      return this;
    }
    
    public Builder root(RootFolder projectRoot) {
      this.root = projectRoot;
      return this;
    }

    public Builder log(DeployLog log) {
      this.log = log;
      return this;
    }
    
    public Builder options(DeploymentOptions options) {
      this.options = options;
      return this;
    }

    public ProjectDeployerContext toContext() {
      return new ProjectDeployerContext(ctx, log, options, root);
    }
  }
}
