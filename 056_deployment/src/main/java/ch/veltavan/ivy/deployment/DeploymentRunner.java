/*
 * Runs one Deployable through ProjectsDeployer, using the log the caller set or a Log4j2-backed
 * one when none was set.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.ivy.deployment.impl.ProjectsDeployer;
import ch.veltavan.ivy.deployment.log.impl.Log4j2DeploymentLogger;

public class DeploymentRunner {

  private DeployLog log;

  public static DeploymentRunner create() {
    return new DeploymentRunner();
  }

  public DeploymentRunner log(DeployLog log) {
    this.log = log;
    return this;
  }

  public void deploy(Deployable deployable) {
    // The fallback log is built anew on each call, so no log instance is shared between such
    // deployments.
    var deployLog = log == null ? DeployLog.of(new Log4j2DeploymentLogger()) : log;
    new ProjectsDeployer(deployable, deployLog).deploy();
  }
}
