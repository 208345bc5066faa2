/*
 * Manages per-project database configuration containers stored as YAML resources, on top of the
 * generic project config data model base class. New containers start empty. Containers read from
 * storage are refreshed before use, and every container is cached. Lookups walk the containers of
 * the current project, optionally together with all required projects. When none of them defines a
 * name, lookups fall back to a built-in system database entry that is not stored in any container.
 * initialize writes an empty container named databases into the project's config folder.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectConfigResourceDataModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ProjectDatabaseConfigurationManager
      extends AbstractProjectConfigResourceDataModel<IDatabaseConfigurationContainer>
      implements IProjectDatabaseConfigurationManager
{

  public ProjectDatabaseConfigurationManager(DatabaseConfigurationManager manager,
          IProcessModelVersion processModelVersion, IProject project)
  {
    super(manager, processModelVersion, project);
  }

  @Override
  protected IDatabaseConfigurationContainer createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    // New containers get the shared DatabaseConfigurationManager from getProvider, cast back to
    // the type handed to the constructor.
    return new DatabaseConfigurationContainer(storage, (DatabaseConfigurationManager)getProvider());
  }

  protected String getResourceFileExtension()
  {
    return ".yaml";
  }

  @Override
  protected IDatabaseConfigurationContainer readDataModelFor(IDataModelStorage storage)
  {
    // Unlike createNewDataModel, a read container is refreshed before it is returned, so its
    // content comes from storage.
    var configurations = new DatabaseConfigurationContainer(storage,  (DatabaseConfigurationManager)getProvider());
    configurations.refresh();
    return configurations;
  }

  @Override
  protected boolean shouldCacheDataModel(IDatabaseConfigurationContainer dataModel)
  {
    return true;
  }

  @Override
  public void initialize(Object... initParams)
  {
    IFolder configFolder = getProject().getFolder("config");
    IDatabaseConfigurationContainer rdm = this.createNewDataModelFor(configFolder, "databases");
    // The new empty container is saved at once, so the resource exists even before any
    // configuration is added.
    rdm.save();
  }

  @Override
  public Set<IDatabaseConfigurationContainer> getExternalDatabaseConfigurationContainers(boolean includeRequiredProjects)
  {
    if (includeRequiredProjects)
      return getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();
    else
      return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }
  @Override
  public List<String> getExternalDatabaseConfigurationNames(boolean includeRequiredProjects)
  {
    // LinkedHashSet keeps names in first-seen order and drops duplicates, so a name defined both
    // in this project and in a required project appears once.
    LinkedHashSet<String> result = new LinkedHashSet<String>();
    for (IDatabaseConfigurationContainer container : getExternalDatabaseConfigurationContainers(includeRequiredProjects))
    {
      for (IDatabaseDefaultConfiguration configuration : container.getExternalDatabaseConfigurations())
      {
        result.add(configuration.getUserFriendlyName());
      }
    }

    // The system name is added last, but if a container already defined the same name, the set
    // keeps that earlier position.
    result.add("IvySystemDatabase");
    return new ArrayList<String>(result);
  }

  @Override
  public IDatabaseConfiguration findExternalDatabaseConfiguration(String userFriendlyName, boolean includeRequiredProjects)
  {
    // The first container that knows the name wins, in the iteration order of the set returned by
    // getModels.
    for (IDatabaseConfigurationContainer container : getExternalDatabaseConfigurationContainers(includeRequiredProjects))
    {
      IDatabaseDefaultConfiguration config = container.findExternalDatabaseConfiguration(userFriendlyName);
      if (config != null)
      {
        return config;
      }
    }
    // Only reached when no container defines the name, so a stored configuration with the system
    // name shadows the built-in one. Each call creates a new SystemDatabaseConfiguration.
    if ("IvySystemDatabase".equals(userFriendlyName))
    {
      return new SystemDatabaseConfiguration();
    }
    return null;
  }
}
