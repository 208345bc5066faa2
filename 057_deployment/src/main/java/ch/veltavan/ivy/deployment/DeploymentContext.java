package ch.veltavan.ivy.deployment;

import ch.veltavan.api.API;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Immutable deployment settings built through create().
 */
public record DeploymentContext(DeployLog log, boolean multiProject, boolean convertProjects, boolean projectBuildPlugin, DeploymentOptions options, SubMonitor monitor)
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
   * A builder that starts from the settings of the given context.
   */
  public static Builder create(DeploymentContext context)
  {
    return new Builder()
            .log(context.log)
            .multiProject(context.multiProject)
            .convertProjects(context.convertProjects)
            .projectBuildPlugin(context.projectBuildPlugin)
            .options(context.options)
            .progressMonitor(context.monitor);
  }

  /**
   * Starts a task of unknown amount of work on the progress monitor.
   */
  public void beginTask(String name)
  {
    monitor.beginTask(name, IProgressMonitor.UNKNOWN);
  }

  /**
   * Starts a task of the given amount of work units on the progress monitor.
   */
  public void beginTask(String name, int totalWork)
  {
    monitor.beginTask(name, totalWork);
  }

  /**
   * One work unit of the current task is done.
   */
  public void worked()
  {
    monitor.worked(1);
  }

  public void done()
  {
    monitor.done();
  }

  /**
   * A context with the same settings whose progress monitor takes one work unit of this context's task.
   */
  public DeploymentContext newSubContext()
  {
    return new DeploymentContext(log, multiProject, convertProjects, projectBuildPlugin, options, monitor.newChild(1));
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
    private IProgressMonitor monitor;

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
     * Is used to log any interesting information during deployment, like a log set by log(); a null logger is ignored.
     * @param deploymentLogger
     * @return this
     */
    public Builder deploymentLogger(IDeploymentLogger deploymentLogger)
    {
      if (deploymentLogger == null)
      {
        return this;
      }
      return log(DeployLog.of(new DeploymentLogger()
        {
          @Override
          public void info(String message)
          {
            deploymentLogger.info(message);
          }

          @Override
          public void warning(String message)
          {
            deploymentLogger.warning(message);
          }

          @Override
          public void warning(String message, Throwable t)
          {
            deploymentLogger.warning(message, t);
          }

          @Override
          public void error(String message)
          {
            deploymentLogger.error(message);
          }

          @Override
          public void error(String message, Throwable t)
          {
            deploymentLogger.error(message, t);
          }
        }));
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
     * Monitor that is told the progress of the deployment
     * @param monitor
     * @return this
     */
    public Builder progressMonitor(IProgressMonitor monitor)
    {
      this.monitor = monitor;
      return this;
    }

    /**
     * Who starts the deployment; the context keeps no user: the deployment runs as the system.
     * @param userName
     * @return this
     */
    public Builder userName(String userName)
    {
      return this;
    }

    /**
     * From which host the deployment is started; the context keeps no host.
     * @param hostName
     * @return this
     */
    public Builder hostName(String hostName)
    {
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
      // a monitor of another context goes on as it is: converting it again would restart its task
      SubMonitor subMonitor = monitor instanceof SubMonitor sub ? sub : SubMonitor.convert(monitor);
      return new DeploymentContext(toLog(), multiProject, convertProjects, projectBuildPlugin, options, subMonitor);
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
