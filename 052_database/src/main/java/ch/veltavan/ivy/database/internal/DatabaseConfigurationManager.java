/*
 * Registers the database configuration as a resource data model provider, a singleton started
 * after the provider manager it is injected with. For each process model version it creates a
 * ProjectDatabaseConfigurationManager bound to that version's Eclipse project. It also tells the
 * framework which resources belong to the model: the config resource named databases.yaml, found
 * inside config folders.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class DatabaseConfigurationManager extends
    AbstractResourceDataModelProvider<IProjectDatabaseConfigurationManager, IDatabaseConfigurationContainer>
    implements IDatabaseConfigurationManager
{
  @Inject
  public DatabaseConfigurationManager(IResourceDataModelProviderManager resourceDataModelProviderManager)
  {
    // Passes the provider manager and a name for this provider to the base class.
    super(resourceDataModelProviderManager, "Database Configuration");
  }

  @Override
  protected IProjectDatabaseConfigurationManager createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    // The Eclipse project is obtained through the internal view of the process model version.
    return new ProjectDatabaseConfigurationManager(this, processModelVersion,
            IProcessModelVersionInternal.of(processModelVersion).getEclipseProject());
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Only the config resource whose name is held in DATABASE_CONFIG_FILE_NAME counts as part of
    // this model.
    return ConfigDataModel.isConfigDataModelResource(resource, IDatabaseConfiguration.DATABASE_CONFIG_FILE_NAME);
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    return ConfigDataModel.isConfigFolder(folder);
  }

}
