/*
 * Fans each info, warning and error message out to every wrapped deployment logger, in the order
 * they were given, and remembers whether any error was logged so callers can check errors() after
 * the deployment.
 */
package ch.veltavan.ivy.deployment;

import java.util.List;
import java.util.stream.Stream;

public class DeployLog implements IDeploymentLogger
{
  public static final DeployLog NULL = new DeployLog();

  private final List<DeploymentLogger> loggers;
  /**
   * Set by either error method and never cleared, so it stays true for the life of this log once
   * any error is reported.
   */
  private boolean errors;

  private DeployLog(DeploymentLogger... deploymentLoggers)
  {
    this.loggers = Stream.of(deploymentLoggers).toList();
  }

  public static DeployLog of(DeploymentLogger... deploymentLoggers)
  {
    return new DeployLog(deploymentLoggers);
  }

  public void info(String message)
  {
    loggers.forEach(log -> log.info(message));
  }

  public void warning(String message)
  {
    loggers.forEach(log -> log.warning(message));
  }

  public void warning(String message, Throwable t)
  {
    loggers.forEach(log -> log.warning(message, t));
  }

  public void error(String message)
  {
    errors = true;
    loggers.forEach(log -> log.error(message));
  }

  public void error(String message, Throwable t)
  {
    errors = true;
    loggers.forEach(log -> log.error(message, t));
  }

  public boolean errors()
  {
    return errors;
  }

}
