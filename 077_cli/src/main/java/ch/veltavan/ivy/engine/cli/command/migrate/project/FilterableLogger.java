/*
 * Wraps a deployment logger and forwards info, warning and error messages only when they are at
 * least as severe as the log4j level given to setLevel, dropping the rest.
 */
package ch.veltavan.ivy.engine.cli.command.migrate.project;

import ch.veltavan.ivy.deployment.IDeploymentLogger;

import org.apache.logging.log4j.Level;

class FilterableLogger implements IDeploymentLogger
{
  private final IDeploymentLogger logger;
  /**
   * Starts null, so setLevel has to run before any message is logged.
   */
  private Level severity;

  public FilterableLogger(IDeploymentLogger logger)
  {
    this.logger = logger;
  }

  public void setLevel(Level lvl)
  {
    this.severity = lvl;
  }

  /** Messages less severe than the configured level are dropped. */
  private boolean excludes(Level lvl)
  {
    // Log4j gives less severe levels larger values, so with severity WARN, INFO compares greater
    // and is dropped while ERROR passes.
    if (lvl.compareTo(this.severity) > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public void info(String message)
  {
    if (excludes(Level.INFO))
    {
      return;
    }
    this.logger.info(message);
  }

  @Override
  public void warning(String message)
  {
    if (excludes(Level.WARN))
    {
      return;
    }
    this.logger.warning(message);
  }

  @Override
  public void warning(String message, Throwable t)
  {
    if (excludes(Level.WARN))
    {
      return;
    }
    this.logger.warning(message, t);
  }

  @Override
  public void error(String message)
  {
    if (excludes(Level.ERROR))
    {
      return;
    }
    this.logger.error(message);
  }

  @Override
  public void error(String message, Throwable t)
  {
    if (excludes(Level.ERROR))
    {
      return;
    }
    this.logger.error(message, t);
  }

}
