/*
 * Writes a short deployment summary to the context's log: the action and project name, then the
 * target application, process model and version number of the given version.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.DeploymentContext;

public record DeploymentInfo(IProcessModelVersion pmv, String projectName, String action)
{
  public void log(DeploymentContext context)
  {
    var logger = context.log();
    logger.info(action+" '"+projectName+"'");
    logger.info("Destination:");
    logger.info("- Application: "+pmv.getApplication().getName());
    logger.info("- Process Model: "+pmv.getProcessModel().getName());
    logger.info("- Process Model Version: "+pmv.getVersionNumber());
  }
}
