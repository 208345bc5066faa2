package ch.veltavan.ivy.deployment;

import ch.veltavan.api.API;
import ch.veltavan.ivy.deployment.restricted.NullDeploymentLogger;

/**
 * Is passed to every {@link IProjectResourceDeployer} call to add additional information for the handling of the
 * individual resource type deployment.
 *
 */
public record DeploymentContext(IDeploymentLogger logger,
        boolean multiProject, boolean convertProjects, DeploymentOptions options) {

  /**
   * The default deployment context to be used if nothing more specific is available.
   */
  public static final DeploymentContext AS_SYSTEM_WITH_DEFAULT_OPTIONS = DeploymentContext.create().toDeploymentContext();

  /** Amount of work units assigned to a single deployment sub task */
  public static final int SUB_TASK_WORK = 100;

  /**
   * Starts from the builder defaults: no-op logger, single project, conversion on,
   * DeploymentOptions.DEFAULT. AS_SYSTEM_WITH_DEFAULT_OPTIONS is built this way.
   */
  public static Builder create() {
    return new Builder();
  }

  /**
   * Takes over the logger, options and multiProject of the given context into a fresh builder that
   * can then be adjusted.
   */
  public static Builder create(DeploymentContext context) {
    return new Builder()
        .deploymentLogger(context.logger)
        .options(context.options)
        .multiProject(context.multiProject());
  }

  public static final class Builder {
    private IDeploymentLogger logger = NullDeploymentLogger.INSTANCE;
    private boolean multiProject = false;
    private boolean convertProjects = true;
    private DeploymentOptions options = DeploymentOptions.DEFAULT;

    /** Is used to log any interesting information during deployment */
    public Builder deploymentLogger(IDeploymentLogger logger) {
      // A null logger is ignored and the previous one kept, so a built context never holds a null
      // logger.
      if (logger != null) {
        this.logger = logger;
      }
      return this;
    }

    /**
     * The (deployer specific) options that change the behavior of the deployer.
     * See {@link DeploymentOptions} for a predefined list of deployer option.
     * Deployer have default values for all unknown options.
     *
     * @param options the options
     */
    public Builder options(DeploymentOptions options) {
      // Unlike the logger, null options are rejected rather than ignored.
      API.checkParameterNotNull(options, "options");
      this.options = options;
      return this;
    }

    /**
     * If true, the deployment did not start with an initial empty system.
     *
     * If set to true additional needed information has to be fetched from the
     * deployment model. Otherwise the information should be created during the
     * deployment and used by the deployer afterwards.
     */
    public Builder multiProject(boolean multiProject) {
      this.multiProject = multiProject;
      return this;
    }

    /**
     * Set to false if you don't need conversion
     */
    public Builder convertProjects(boolean convertProjects) {
      this.convertProjects = convertProjects;
      return this;
    }

    /**
     * Builds a new record from the current builder state on each call, so one builder can produce
     * several contexts.
     */
    public DeploymentContext toDeploymentContext() {
      return new DeploymentContext(logger, multiProject, convertProjects, options);
    }
  }

}
