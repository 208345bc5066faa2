/*
 * Logs where a project is deployed: a heading made of the action and the quoted project name,
 * followed by the application, process model and version number of the target process model
 * version.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.IDeploymentLogger;

import java.text.MessageFormat;

public record DeploymentInfo(IProcessModelVersion pmv, String projectName, String action)
{
  public void log(DeploymentContext context)
  {
    IDeploymentLogger deploymentLogger = context.logger();
    deploymentLogger.info(MessageFormat.format("{0} ''{1}''", action, projectName));
    deploymentLogger.info("Destination:");
    deploymentLogger.info(MessageFormat.format("- Application: {0}", pmv.getApplication().getName()));
    deploymentLogger.info(MessageFormat.format("- Process Model: {0}", pmv.getProcessModel().getName()));
    // The trailing CRLF leaves a blank line after the block.
    deploymentLogger.info(MessageFormat.format("- Process Model Version: {0}\r\n", pmv.getVersionNumber()));
  }
}
