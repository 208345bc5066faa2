/*
 * Copies the project's external database configurations into the application of its process model
 * version: first the default configuration per database, then each environment-specific
 * configuration under it. Entries are matched by user-friendly name and environment name. Missing
 * ones are created. Existing ones with a different connection configuration are left untouched and
 * only a warning is logged. Environment-specific entries are skipped with a warning when the
 * application does not know the environment, so project environments need to exist in the
 * application before this runs.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.ExternalDatabaseConfigurationAccessFlag;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.database.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.database.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.AbstractProjectDeployer;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Synchronizes all external database configurations.
 */
public class ExternalDatabaseSynchronizer
{
  private IIvyProject project;

  public ExternalDatabaseSynchronizer(final IIvyProject project)
  {
    this.project = project;
  }

  /**
   * @throws ResourceDataModelException
   * @throws PersistencyException
   */
  public void synchronize(IProgressMonitor monitor, IDeploymentLogger deploymentLogger)
          throws ResourceDataModelException, PersistencyException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);

    // The task has 200 units, and the first 100 are spent reading the project's databases below;
    // done() in finally closes the task even when synchronization throws.
    monitor.beginTask("Deploy external databases.", 200);
    monitor.subTask("");
    deploymentLogger.info("Deploying external database configurations ...");
    try
    {
      IApplication app = getApplication();

      // Reads the databases through a sub-monitor that consumes 100 of the 200 units and
      // suppresses its subtask labels.
      Set<IExternalDatabaseDefaultConfiguration> externalDatabases = project.getExternalDatabases(new SubProgressMonitor(
              monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
      for (IExternalDatabaseConfiguration sourceDbConfig : externalDatabases)
      {
        synchronizeExternalDatabase(deploymentLogger, app, sourceDbConfig);
      }
      // Counts the project's databases, not the ones actually created: two databases that were
      // both already up to date still log "Successful deployed 2 external database
      // configurations.".
      deploymentLogger.info(MessageFormat.format(
      "{0,choice,0#No external database configuration to deploy|1#Successful deployed one " +
      "external database configuration|1<Successful deployed {0,number,integer} external database configurations}.\r\n",
      externalDatabases.size()));
    }
    finally
    {
      monitor.done();
    }
  }

  private void synchronizeExternalDatabase(IDeploymentLogger deploymentLogger, IApplication app,
          IExternalDatabaseConfiguration sourceDbConfig)
  {
    // The returned target is the engine-side default configuration, whether just created or
    // already existing, and the environment configurations are attached to it.
    ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration targetDefaultDbConfig = synchronizedDefaultExternalDatabase(deploymentLogger,
            app, sourceDbConfig);

    // The cast holds for every value passed from synchronize, because the set iterated there is
    // typed as the project-side default configuration.
    IExternalDatabaseDefaultConfiguration sourceDefaultDbConfig = (IExternalDatabaseDefaultConfiguration) sourceDbConfig;
    for (IExternalDatabaseConfiguration sourceEnvDbConfig : sourceDefaultDbConfig.getEnvironmentConfigurations().values())
    {
      synchronizedEnvExternalDatabase(deploymentLogger, targetDefaultDbConfig, sourceEnvDbConfig);
    }
  }

  private ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration synchronizedDefaultExternalDatabase(
          IDeploymentLogger deploymentLogger, IApplication app, IExternalDatabaseConfiguration sourceDbConfig)
  {
    // Two types share the simple name IExternalDatabaseDefaultConfiguration: this fully qualified
    // one is the application's stored configuration, and the imported one is the project's source.
    ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration targetDefaultDbConfig = app.findDefaultExternalDatabaseConfiguration(sourceDbConfig.getUserFriendlyName());
    if (targetDefaultDbConfig == null)
    {
      deploymentLogger.info(MessageFormat.format("- Creating external database configuration ''{0}'' with connection url ''{1}''.",
              sourceDbConfig.getUserFriendlyName(), sourceDbConfig.getDatabaseConnectionConfiguration().getConnectionUrl()));
      
      // A new configuration copies the connection configuration and maximum connections from the
      // project but starts with an empty set of access flags.
      targetDefaultDbConfig = app.createExternalDatabaseConfiguration(sourceDbConfig.getUserFriendlyName(),
              sourceDbConfig.getDatabaseConnectionConfiguration(), EnumSet.noneOf(ExternalDatabaseConfigurationAccessFlag.class),
              sourceDbConfig.getMaxConnections());
    }
    else if (!ObjectUtils.equals(sourceDbConfig.getDatabaseConnectionConfiguration(),
            targetDefaultDbConfig.getDatabaseConnectionConfiguration()))
    {
      // The comparison uses ObjectUtils.equals, which treats two nulls as equal; on a difference
      // the engine's configuration wins, and the warning records the ignored project value.
      deploymentLogger.warning(MessageFormat.format(
                      "- External database configuration ''{0}'' already exists. Keeping existing configuration ''{1}''." +
                              " Ignoring ''{2}'' project configuration.",
              sourceDbConfig.getUserFriendlyName(), targetDefaultDbConfig.getDatabaseConnectionConfiguration(),
              sourceDbConfig.getDatabaseConnectionConfiguration()));
    }
    else
    {
      deploymentLogger.info(
              MessageFormat.format("- External database configuration ''{0}'' is up to date.", sourceDbConfig.getUserFriendlyName()));
    }
    return targetDefaultDbConfig;
  }

  private void synchronizedEnvExternalDatabase(IDeploymentLogger deploymentLogger,
          ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration targetDefaultDbConfig,
          IExternalDatabaseConfiguration sourceEnvDbConfig)
  {
    // The environment check comes first, so an unknown environment gets no target lookup or
    // creation; the warning goes both to the deployment log and to the deployer's logger.
    if (!isExistingEnvironment(sourceEnvDbConfig.getEnvironment()))
    {
      deploymentLogger.warning(
              MessageFormat.format("- Could not deploy external database configuration ''{0}'' for environment ''{1}'', because environment ''{1}'' does not exist.",
                      targetDefaultDbConfig.getUserFriendlyName(), sourceEnvDbConfig.getEnvironment()));
      AbstractProjectDeployer.LOGGER.warn("Could not deploy external database configuration ''{0}'' for environment ''{1}'', because environment ''{1}'' does not exist.",
              new Object[] {targetDefaultDbConfig.getUserFriendlyName(), sourceEnvDbConfig.getEnvironment()});
      return;
    }

    // Environment configurations are looked up under the target default configuration, so each
    // environment entry belongs to the database found or created by
    // synchronizedDefaultExternalDatabase.
    ch.veltavan.ivy.application.IExternalDatabaseConfiguration targetEnvDbConfig = targetDefaultDbConfig.findEnvironmentConfiguration(sourceEnvDbConfig.getEnvironment());
    if (targetEnvDbConfig == null)
    {
      deploymentLogger.info(MessageFormat.format("- Creating external database configuration ''{0}'' for environment ''{1}'' with connection url ''{2}''.",
              targetDefaultDbConfig.getUserFriendlyName(), sourceEnvDbConfig.getEnvironment(),
              sourceEnvDbConfig.getDatabaseConnectionConfiguration().getConnectionUrl()));
      
      // As with the default configuration, creation copies the connection settings and maximum
      // connections and uses no access flags.
      targetDefaultDbConfig.createEnvironmentConfiguration(sourceEnvDbConfig.getEnvironment(),
              sourceEnvDbConfig.getDatabaseConnectionConfiguration(), EnumSet.noneOf(ExternalDatabaseConfigurationAccessFlag.class),
              sourceEnvDbConfig.getMaxConnections());
    }
    else if (!ObjectUtils.equals(targetEnvDbConfig.getDatabaseConnectionConfiguration(),
            sourceEnvDbConfig.getDatabaseConnectionConfiguration()))
    {
      // An existing environment configuration with different connection settings is kept, and the
      // project's settings appear only in the warning.
      deploymentLogger.warning(MessageFormat.format(
                      "- External database configuration ''{0}'' for environment ''{1}'' already exists. " +
                              "Keeping existing configuration ''{2}''. Ignoring ''{3}'' project configuration.",
              targetDefaultDbConfig.getUserFriendlyName(), sourceEnvDbConfig.getEnvironment(),
              targetEnvDbConfig.getDatabaseConnectionConfiguration(), sourceEnvDbConfig.getDatabaseConnectionConfiguration()));
    }
    else
    {
      deploymentLogger.info(MessageFormat.format(
              "- External database configuration ''{0}'' for environment ''{1}'' is up to date.",
              targetDefaultDbConfig.getUserFriendlyName(), sourceEnvDbConfig.getEnvironment()));
    }
  }

  /**
   * An environment counts as existing when the application finds it by name; no other check is
   * made.
   */
  private boolean isExistingEnvironment(String environment)
  {
    if (getApplication().findEnvironment(environment) != null)
    {
      return true;
    }
    return false;
  }

  private IApplication getApplication() {
    return project.getProcessModelVersion().getApplication();
  }
}
