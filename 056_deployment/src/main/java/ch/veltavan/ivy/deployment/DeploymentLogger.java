package ch.veltavan.ivy.deployment;

/**
 * Receives the messages of a deployment. Every method does nothing by default, so an
 * implementation overrides only the messages it handles.
 *
 * @see DeployLog
 */
public interface DeploymentLogger {
  default void info(String message) {
  }

  default void warning(String message) {
  }

  default void warning(String message, Throwable t) {
  }

  default void error(String message) {
  }

  default void error(String message, Throwable t) {
  }
}
