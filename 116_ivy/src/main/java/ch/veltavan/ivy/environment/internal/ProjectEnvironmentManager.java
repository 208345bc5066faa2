/*
 * Lists a project's environment names and strips a named environment out of the project's global
 * variables, external database configurations and web service configurations. Besides direct
 * calls, it reacts to configuration events, so deleting an environment configuration starts the
 * same cleanup. The only state it keeps is the project it was built for. Cleanup runs in a fixed
 * order: global variables, then databases, then web services. An exception in one step stops the
 * steps after it, and changes already saved stay saved.
 */
package ch.veltavan.ivy.environment.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.io.IModificationListener;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.config.ConfigId;
import ch.veltavan.ivy.config.ConfigurationEvent;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.database.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.database.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.environment.restricted.IProjectEnvironmentManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceEnvironmentConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ProjectEnvironmentManager implements IProjectEnvironmentManager, IModificationListener<ConfigurationEvent>
{
  /**
   * Every lookup and save goes through this project's configuration and data model managers.
   */
  private IIvyProject project;

  public ProjectEnvironmentManager(IIvyProject project)
  {
    this.project = project;
  }
  
  @Override
  public void removeEnvironment(String environment) throws ResourceDataModelException, PersistencyException
  {
    // Any of the three steps may throw, so when one fails, the steps after it are skipped.
    removeGlobalVariables(environment);
    removeDatabaseConfigurations(environment);
    removeWebServiceConfigurations(environment);
  }

  @SuppressWarnings("unchecked")
  private void removeGlobalVariables(String environment) throws PersistencyException
  {
    Set<IConfiguration> globalVariableConfigs = project.getProjectConfigurationManager().getConfigurations(IGlobalVariable.class.getName());
    for (IConfiguration globalVariableConfig : globalVariableConfigs)
    {
      // The configuration is edited as an Anything tree, and the whole tree is written back
      // afterwards.
      Anything glovalVariableAny = globalVariableConfig.getAsAnything(null);
      // This removes the environment's entry under the "environments" key. The variable's other
      // environment entries are kept.
      glovalVariableAny.get("environments").remove(environment);
      // The tree is saved under the current user name for every global variable, whether or not it
      // had an entry for the environment.
      globalVariableConfig.set(glovalVariableAny, CmUtil.getUserName(), null);
    }
  }
  
  private void removeDatabaseConfigurations(String environment) throws ResourceDataModelException
  {
    Set<IExternalDatabaseDefaultConfiguration> configs = project.getExternalDatabases(null);
    for (IExternalDatabaseDefaultConfiguration config : configs)
    {
      // A null result means this database has no settings for the environment, so nothing is
      // changed or saved for it.
      IExternalDatabaseConfiguration envConfig = config.findEnvironmentConfiguration(environment);
      if (envConfig != null)
      {
        config.removeEnvironmentConfiguration(envConfig);
        // Saving the container makes the removal persistent. It is done once for each database
        // that had a matching entry.
        config.getExternalDatabaseConfigurationContainer().save(null);
      }
    }
  }

  private void removeWebServiceConfigurations(String environment) throws ResourceDataModelException
  {
    // The search covers web service configurations of required projects too, not only this
    // project's own.
    Set<IWebserviceConfig> configs = project.getProjectWebServiceConfigurationManager().getDataModels(
        ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, null).getModels();
    for (IWebserviceConfig config : configs)
    {
      boolean removed = false;
      Set<IWebServiceConfiguration> wsConfigs = config.getWebServiceConfigurations();
      for (IWebServiceConfiguration wsConfig : wsConfigs)
      {
        for (IWebServiceEnvironmentConfiguration environmentConfig : wsConfig.getEnvironments())
        {
          if (environmentConfig.getName().equals(environment))
          {
            wsConfig.removeChild(environmentConfig);
            removed = true;
            // Stops after the first matching entry of this web service configuration and goes on
            // with the next one.
            break;
          }
        }
      }
      // Saves a web service configuration once, after all its matching entries were removed.
      if (removed)
      {
        config.doSave(null);
      }
    }
  }

  @Override
  public List<String> getEnvironmentNames(boolean includeRequiredProjects) throws PersistencyException
  {
    List<String> names = new ArrayList<String>();
    Set<IConfiguration> configs;
    // With true, the lookup also finds environments defined in required projects. With false, only
    // this project's own configurations are read.
    if (includeRequiredProjects)
    {
      configs = project.getProjectConfigurationManager().findConfigurations(IEnvironment.class.getName());
    }
    else
    {
      configs = project.getProjectConfigurationManager().getConfigurations(IEnvironment.class.getName());
    }
    for (IConfiguration conf : configs)
    {
      names.add(conf.getName());
    }
    // Sorting uses natural String order, which is case-sensitive. For example, "dev", "Test",
    // "Prod" becomes "Prod", "Test", "dev".
    Collections.sort(names);
    return names;
  }

  @Override
  public void objectModified(ConfigurationEvent modificationEvent)
  {
    // Only a deletion whose modified object is an environment configuration starts the cleanup.
    // Other events and other configuration classes are ignored.
    if (modificationEvent.getModificationKind() == ModificationKind.DELETED
        && ((ConfigId)modificationEvent.getModifiedObject()).getClassName().equals(IEnvironment.class.getName()))
    {
      try
      {
        // The deleted configuration's name is used as the environment name to remove everywhere.
        removeEnvironment(modificationEvent.getConfigId().getConfigName());
      }
      catch (ResourceDataModelException rde)
      {
        // The listener method cannot throw checked exceptions, so both failure types are rethrown
        // unchecked with the same message.
        throw new RuntimeException("Can not remove environment configurations", rde);
      }
      catch (PersistencyException e)
      {
        throw new RuntimeException("Can not remove environment configurations", e);
      }
    }
  }
}
