package ch.veltavan.ivy.engine.cli.command.migrate.project;

import ch.veltavan.ivy.deployment.DeploymentLogger;

/**
 * Prints the deployment messages of a migration on the console, one line per message with its
 * severity in front.
 */
class SysOutDeployLog implements DeploymentLogger {

  @Override
  public void info(String message) {
    System.out.println("[INFO] " + message);
  }

  @Override
  public void warning(String message) {
    System.out.println("[WARN] " + message);
  }

  @Override
  public void warning(String message, Throwable t) {
    warning(message);
    t.printStackTrace(System.out);
  }

  @Override
  public void error(String message) {
    System.out.println("[ERROR] " + message);
  }

  @Override
  public void error(String message, Throwable t) {
    error(message);
    t.printStackTrace(System.out);
  }
}
