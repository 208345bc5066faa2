/*
 * Each logging method has an empty body, so info, warning and error messages are dropped wherever
 * a deployment logger must be passed.
 */
package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.deployment.IDeploymentLogger;

/**
 * A deployment logger that drops every message.
 */
public class NullDeploymentLogger implements IDeploymentLogger {
  @Override
  public void info(String message) {
  }

  @Override
  public void warning(String message) {
  }

  /**
   * The throwable is ignored too: nothing is printed or rethrown.
   */
  @Override
  public void warning(String message, Throwable t) {
  }

  @Override
  public void error(String message) {
  }

  @Override
  public void error(String message, Throwable t) {
  }
}
