package ch.veltavan.ivy.deployment;

import ch.veltavan.api.API;

/**
 * Immutable deployment settings built through create().
 */
public record DeploymentContext(DeployLog log, boolean multiProject, boolean convertProjects, boolean projectBuildPlugin, DeploymentOptions options)
{
  /**
   * No logging (DeployLog.NULL), single project, conversion on, no build plugin, default options.
   */
  public static final DeploymentContext AS_SYSTEM_WITH_DEFAULT_OPTIONS = create().toDeploymentContext();

  public static Builder create()
  {
    return new Builder();
  }

  /**
   * The log, for the deployers that write to it as their deployment logger.
   */
  public DeployLog logger()
  {
    return log;
  }

  public final static class Builder
  {
    private DeploymentLogger logger;
    private boolean multiProject = false;
    private boolean convertProjects = true;
    private boolean projectBuildPlugin = false;
    private DeploymentOptions options = DeploymentOptions.DEFAULT;
    private DeployLog log;

    /**
     * Specify how informations about a deployment shall be logged
     * @param logger
     * @return this
     */
    public Builder logger(DeploymentLogger logger)
    {
      this.logger = logger;
      return this;
    }

    /**
     * A log set here wins over logger(), which is then ignored.
     */
    public Builder log(DeployLog log)
    {
      this.log = log;
      return this;
    }

    /**
     * Options on configurable behavior for the deployment
     * @param options
     * @return this
     */
    public Builder options(DeploymentOptions options)
    {
      API.checkParameterNotNull(options, "options");
      this.options = options;
      return this;
    }

    /**
     * @param multiProject if multiple projects are deployed at once.
     * @return this
     */
    public Builder multiProject(boolean multiProject)
    {
      this.multiProject = multiProject;
      return this;
    }

    /**
     * @param convertProjects if the deployment should execute project conversion to make sure the latest version of ivy can execute the project
     * @return this
     */
    public Builder convertProjects(boolean convertProjects)
    {
      this.convertProjects = convertProjects;
      return this;
    }

    /**
     * @param projectBuildPlugin if the projects build by the maven plugin during their packaging for deployments or not <br>
     * @return this
     */
    public Builder projectBuildPlugin(boolean projectBuildPlugin)
    {
      this.projectBuildPlugin = projectBuildPlugin;
      return this;
    }

    public DeploymentContext toDeploymentContext()
    {
      return new DeploymentContext(toLog(), multiProject, convertProjects, projectBuildPlugin, options);
    }

    /**
     * An explicit log wins, then a wrapped logger, then NULL. With only a logger set, each
     * toDeploymentContext() call wraps it in a new DeployLog, so contexts from one builder do not
     * share an error flag.
     */
    private DeployLog toLog()
    {
      if (log != null)
      {
        return log;
      }
      if (logger == null)
      {
        return DeployLog.NULL;
      }
      return DeployLog.of(logger);
    }

  }

}
