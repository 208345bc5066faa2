/*
 * Carries the deploy log and options through a deployment. Its builder can take either a ready
 * DeployLog or a DeploymentLogger to wrap.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.api.API;

public record DeploymentContext(DeployLog log, DeploymentOptions options) {

  public static Builder create() {
    return new Builder();
  }

  public static final class Builder {

    private DeploymentLogger logger;
    private DeploymentOptions options = DeploymentOptions.DEFAULT;
    private DeployLog log;

    public Builder logger(DeploymentLogger logger) {
      this.logger = logger;
      return this;
    }

    public Builder log(DeployLog log) {
      this.log = log;
      return this;
    }

    public Builder options(DeploymentOptions options) {
      // The value is checked with API.checkParameterNotNull before it replaces DEFAULT.
      API.checkParameterNotNull(options, "options");
      this.options = options;
      return this;
    }

    public DeploymentContext toDeploymentContext() {
      return new DeploymentContext(toLog(), options);
    }

    /**
     * An explicit log wins over a logger; with neither set, DeployLog.NULL is used.
     */
    private DeployLog toLog() {
      if (log != null) {
        return log;
      }
      if (logger == null) {
        return DeployLog.NULL;
      }
      return DeployLog.of(logger);
    }
  }

}
