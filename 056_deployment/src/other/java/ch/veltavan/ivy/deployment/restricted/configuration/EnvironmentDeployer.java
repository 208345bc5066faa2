/*
 * Makes sure every environment configured in the project exists in the application of the
 * project's process model version, creating missing ones and updating the description of existing
 * ones when it differs. Each outcome is written to the deployment logger.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.project.IIvyProject;

import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class EnvironmentDeployer
{
  private final IIvyProject project;

  public EnvironmentDeployer(final IIvyProject project)
  {
    this.project = project;
  }

  /**
   * @param monitor for long running updates
   * @param deploymentLogger to write deployment-log information to
   */
  public void deploy(final IProgressMonitor monitor, IDeploymentLogger deploymentLogger)
  {
    monitor.beginTask("Deploy Environments ", 100);

    Set<IConfiguration> environments = project.getProjectConfigurationManager()
            .findConfigurations(IEnvironment.class.getName());
    deploymentLogger.info("Deploying environments ...");
    for (IConfiguration envConf : environments)
    {
      // A missing description reads as an empty string, both for creation and for the comparison
      // below, so absent and empty descriptions count as equal.
      Anything anything = envConf.getAsAnything(null);
      IEnvironment env = project.getProcessModelVersion()
              .getApplication()
              .findEnvironment(envConf.getName());
      // The environment is looked up by the configuration's name, so names are what tie project
      // environments to engine environments.
      if (env == null)
      {
        project.getProcessModelVersion()
                .getApplication()
                .createEnvironment(envConf.getName(), anything.get("description").asString(""), null);
        deploymentLogger.info(MessageFormat.format("- Creating environment ''{0}''.", envConf.getName()));
      }
      else if (ObjectUtils.notEqual(env.getDescription(), anything.get("description").asString("")))
      {
        deploymentLogger.info(MessageFormat.format("- Updating description of environment ''{0}''.", envConf.getName()));
        env.setDescription(anything.get("description").asString(""));
      }
      else
      {
        deploymentLogger.info(MessageFormat.format("- Environment ''{0}'' is up to date.", envConf.getName()));
      }
    }
    // The choice format picks the wording from the set size: 0 gives "No environments to deploy.",
    // 1 gives "Successful deployed one environment." and 3 gives "Successful deployed 3
    // environments.".
    deploymentLogger.info(
    MessageFormat.format("{0,choice,0#No environments to deploy|1#Successful deployed one " +
    "environment|1<Successful deployed {0,number,integer} environments}.\r\n", environments.size()));
    monitor.done();
  }
}
