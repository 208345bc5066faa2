/*
 * Deploys the project's global variable configurations into the application of its process model
 * version. For each variable the default value is created when missing; an existing variable with
 * a different value is kept and only warned about, unless redeploy deletes the variable first. The
 * variable's environments node then supplies per-environment values. Each of these is created,
 * kept or reported as up to date in the same way, and skipped with a warning when the application
 * lacks that environment.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.anything.Anything;
import ch.veltavan.anything.AnythingConverter;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IDefaultGlobalVariable;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.AbstractProjectDeployer;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.NestedProperties;

import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class GlobalVariablesDeployer
{
  private IIvyProject project;

  public GlobalVariablesDeployer(final IIvyProject project)
  {
    this.project = project;
  }

  /**
   * @param redeploy if true, existing global variables are deleted before deploying, otherwise existing
   * values are kept in the ivy engine and the value from the project is ignored
   */
  public void deploy(final IProgressMonitor monitor, boolean redeploy, IDeploymentLogger deploymentLogger)
  {
    monitor.beginTask("Deploy Global Variables", 100);
    Set<IConfiguration> globalVariables = project.getProjectConfigurationManager()
            .findConfigurations(IGlobalVariable.class.getName());
    deploymentLogger.info("Deploying global variables ...");
    for (IConfiguration globalVariableConfig : globalVariables)
    {
      // Deleting before the lookup below is what lets redeploy replace values: without it, an
      // existing variable with another value would only produce a warning.
      if (redeploy)
      {
        getApplication().deleteGlobalVariable(globalVariableConfig.getName());
      }
      Anything anything = globalVariableConfig.getAsAnything(null);
      // The environments node becomes nested properties whose keys are environment names and whose
      // values are the per-environment variable values.
      NestedProperties environmentConfigurations = AnythingConverter.toNestedProperties(globalVariableConfig.getAsAnything(null)
              .get("environments"));
      IDefaultGlobalVariable defaultGlobalVariable = getApplication().findDefaultGlobalVariable(globalVariableConfig.getName());
      // A missing value reads as an empty string, so it is compared and stored as "".
      String value = anything.get("value").asString("");
      if (defaultGlobalVariable == null)
      {
        deploymentLogger.info(MessageFormat.format("- Creating global variable ''{0}'' with value ''{1}''.",
                globalVariableConfig.getName(), value));
        // After this branch defaultGlobalVariable is non-null, which the environment loop below
        // relies on for its lookups and creations.
        defaultGlobalVariable = getApplication().createGlobalVariable(globalVariableConfig.getName(),
                anything.get("description").asString(""), value);
      }
      else if (ObjectUtils.notEqual(value, defaultGlobalVariable.getValue()))
      {
        deploymentLogger.warning(MessageFormat.format(
                "- Global variable ''{0}'' already exists. Keeping existing value ''{1}''. Ignoring value ''{2}'' from project.",
                globalVariableConfig.getName(), defaultGlobalVariable.getValue(), value));
      }
      else
      {
        deploymentLogger.info(MessageFormat.format(
                "- Global variable ''{0}'' is up to date.", globalVariableConfig.getName()));
      }

      for (Object environment : environmentConfigurations.keySet())
      {
        // An unknown environment is skipped for this variable only; other environments and
        // variables still deploy.
        if (!isExistingEnvironment(environment.toString()))
        {
          deploymentLogger.warning(
                  MessageFormat.format(
                          "- Could not deploy global variable ''{0}'' for environment ''{1}'', because environment ''{1}'' does not exist.",
                          globalVariableConfig.getName(), environment.toString()));
          AbstractProjectDeployer.LOGGER.warn(
                  "Could not deploy global variable ''{0}'' for environment ''{1}'', because environment ''{1}'' does not exist.",
                  new Object[] {defaultGlobalVariable.getName(), environment.toString()});
          continue;
        }
        // Environment values hang off the default variable, so the lookup is by environment name
        // under it.
        IGlobalVariable globalVariable = defaultGlobalVariable.findEnvironmentConfiguration(environment.toString());

        String envValue = environmentConfigurations.get(environment).toString();

        if (globalVariable == null)
        {
          // A new environment entry takes its description from the default variable, not from the
          // project configuration.
          defaultGlobalVariable.createEnvironmentConfiguration(environment.toString(),
                  defaultGlobalVariable.getDescription(), envValue);
          deploymentLogger.info(MessageFormat.format(
          "- Creating global variable ''{0}'' for environment ''{1}'' with value ''{2}''.",
          globalVariableConfig.getName(), environment, envValue));
        }
        else if (ObjectUtils.notEqual(envValue, globalVariable.getValue()))
        {
          // As for the default value, an existing environment value that differs is kept, and the
          // project value is only logged.
          deploymentLogger.warning(MessageFormat.format(
                          "- Global variable ''{0}'' for environment ''{1}'' already exists. Keeping existing value ''{2}''. " +
                                  "Ignoring value ''{3}'' from project.",
                  globalVariableConfig.getName(), environment, globalVariable.getValue(), envValue));
        }
        else
        {
          deploymentLogger.info(MessageFormat.format(
                  "- Global variable ''{0}'' for environment ''{1}'' is up to date.",
                  globalVariableConfig.getName(), environment));
        }
      }
    }
    // Counts configured variables regardless of outcome: 0 logs "No global variables to deploy."
    // and 4 logs "Successful deployed 4 global variables.".
    deploymentLogger.info(
            MessageFormat.format("{0,choice,0#No global variables to deploy|1#Successful deployed one global variable|1<Successful deployed {0,number,integer} global variables}.\r\n", globalVariables.size()));
    monitor.done();
  }

  private boolean isExistingEnvironment(String environment)
  {
    if (getApplication().findEnvironment(environment) != null)
    {
      return true;
    }
    return false;
  }

  private IApplication getApplication() throws PersistencyException {
    return project.getProcessModelVersion().getApplication();
  }
}
