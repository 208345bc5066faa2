package ch.veltavan.ivy.deployment;

/**
 * Receives the messages of a deployment.
 */
public interface IDeploymentLogger
{
  void info(String message);

  /**
   * The throwable is dropped unless an implementation logs it.
   */
  default void info(String message, Throwable t)
  {
    info(message);
  }

  void warning(String message);

  void warning(String message, Throwable t);

  void error(String message);

  void error(String message, Throwable t);
}
