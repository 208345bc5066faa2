/*
 * Deploys one Deployable by running a ProjectsDeployer inside Sudo.run.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.ivy.deployment.impl.ProjectsDeployer;
import ch.veltavan.ivy.deployment.log.impl.Log4j2DeploymentLogger;
import ch.veltavan.ivy.security.exec.Sudo;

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
    // Without a log set through log(), each call wraps a fresh Log4j2DeploymentLogger.
    DeployLog deployLog = (log == null) ? DeployLog.of(new Log4j2DeploymentLogger()) : log;
    Sudo.run(() -> {
      new ProjectsDeployer(deployable, deployLog).deploy();
    });
  }
  
}
