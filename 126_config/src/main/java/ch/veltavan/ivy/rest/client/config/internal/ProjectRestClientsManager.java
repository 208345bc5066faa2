/*
 * Manages the per-project REST client configuration stored in config/rest-clients.yaml. The base
 * class opens or creates the file-backed RestClients model, and every loaded model is cached.
 * Lookups by id search the current project and all required projects and return the first match in
 * the order the search yields them. New models start from an empty default model in
 * createNewDataModel, while existing files are read in readDataModelFor by refreshing from
 * storage.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectConfigResourceDataModel;
import ch.veltavan.ivy.rest.client.config.internal.openapi.RestConnectorLoader;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

class ProjectRestClientsManager extends AbstractProjectConfigResourceDataModel<IRestClients> implements IProjectRestClientsManager
{

  ProjectRestClientsManager(IResourceDataModelProvider<? extends IProjectResourceDataModel<IRestClients>,IRestClients> provider, IProcessModelVersion processModelVersion, IProject project)
  {
    super(provider, processModelVersion, project);
  }

  @Override
  public IRestClients getRestClients()
  {
    try
    {
      // The file path is fixed. A ResourceDataModelException from the base-class lookup is
      // rethrown unchecked.
      IFile file = getProject().getFolder("config").getFile("rest-clients.yaml");
      return getDataModelFor(file);
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  public Optional<IRestClientConfig> findRestClient(UUID id)
  {
    if (id == null)
    {
      return Optional.empty();
    }
    // The first model that knows the id wins, so a client with the same id in a later project in
    // the search order is never found.
    for (IRestClients clientRdm : getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels())
    {
      Optional<IRestClientConfig> client = clientRdm.findRestClient(id);
      if (client.isPresent())
      {
        return client;
      }
    }
    return Optional.empty();
  }

  @Override
  public Optional<RestServiceSpec> findRestConnections(UUID id)
  {
    if (id == null)
    {
      return Optional.empty();
    }
    for (IRestClients clientRdm : getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels())
    {
      Optional<IRestClientConfig> client = clientRdm.findRestClient(id);
      if (client.isPresent())
      {
        // The spec is loaded from the project that owns the matching model, which may be a
        // required project rather than this one; the search stops here even if the loader returns
        // empty.
        return RestConnectorLoader.load(clientRdm.getStorage().project(), id);
      }
    }
    return Optional.empty();
  }

  public void initialize(Object... initParams)
  {
    IFolder configFolder = getProject().getFolder("config");
    // initParams is ignored. The model comes from createNewDataModel, so it starts empty, and it
    // is saved right away.
    IRestClients rdm = createNewDataModelFor(configFolder, "rest-clients"); // initialize rest-clients with default-file
    rdm.save();
  }

  @Override
  public RestClientsManager getProvider()
  {
    // This cast only holds if the provider given to the constructor is a RestClientsManager.
    return (RestClientsManager) super.getProvider();
  }

  @Override
  protected boolean shouldCacheDataModel(IRestClients dataModel)
  {
    // Models are cached regardless of their contents.
    return true;
  }

  @Override
  protected IRestClients createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters)
  {
    RestClients restClients = new RestClients(storage, getProvider());
    // Without this call the new RestClients would have a null model, and adding a client or
    // writing would fail.
    restClients.initDefaultModel();
    return restClients;
  }

  protected String getResourceFileExtension()
  {
    return ".yaml";
  }

  @Override
  protected IRestClients readDataModelFor(IDataModelStorage storage)
  {
    RestClients config = new RestClients(storage, getProvider());
    // Content is loaded through refresh; RestClients.doRefresh falls back to an empty default
    // model when the storage does not exist and no model is set yet.
    config.refresh();
    return config;
  }

}
