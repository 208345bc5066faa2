/*
 * Adapts project conversion to deployment. check rejects a process model version whose project
 * version is not deployable. run converts its project with ProjectConverter and sends conversion
 * messages to the deployment log through an inner adapter.
 */
package ch.veltavan.ivy.project.conversion.deployment.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.modifier.DeploymentModifer;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.internal.version.ProjectConverter;

public class ProjectConversionDeploymentModifier implements DeploymentModifer
{

  public void check(IProcessModelVersion pmv)
  {
    var project = IIvyProject.of(pmv);
    var version = project.getVersion();
    if (!version.isDeployable())
    {
      // The message names the Eclipse project and its version, and the unchecked exception
      // propagates out of check to its caller.
      throw new RuntimeException("Can only use project with version 100000 or newer, but got "
              + IProcessModelVersionInternal.of(pmv).getEclipseProject()
              + " on version " + version);
    }
  }

  public void run(IProcessModelVersion pmv, DeployLog log)
  {
    // The first constructor argument is passed as null, and a new log adapter is created for each
    // run.
    new ProjectConverter(null, pmv, new DeployProjectConversionLog(log)).run();
  }

  class DeployProjectConversionLog implements ProjectConversionLog
  {

    private final DeployLog logger;

    DeployProjectConversionLog(DeployLog logger)
    {
      this.logger = logger;
    }

    @Override
    public void info(String message)
    {
      logger.info(message);
    }

    @Override
    public void warn(String message)
    {
      // DeployLog calls its warning level warning, so warn maps onto that method.
      logger.warning(message);
    }

    @Override
    public void error(String message, Throwable throwable)
    {
      logger.error(message, throwable);
    }
  }

}
