/*
 * Per-project data model that locates, creates and reads the REST client configuration of one
 * project and searches it together with the configurations of required projects. getRestClients
 * obtains the config/rest-clients.yaml model through the base class. The find methods walk the
 * models of the current and all required projects and stop at the first one holding the id. New
 * models are RestClients instances tied to the owning RestClientsManager and start with an empty
 * default model. Read models are refreshed from storage before use, and every model is cached.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.rest.client.config.internal.openapi.RestConnectorLoader;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

class ProjectRestClientsManager extends AbstractProjectResourceDataModel<IRestClients> implements IProjectRestClientsManager
{
  ProjectRestClientsManager(IResourceDataModelProvider<? extends IProjectResourceDataModel<IRestClients>, IRestClients> provider, 
          IProcessModelVersion processModelVersion, IProject project) {
    // The raw cast lets the wildcard-typed provider fit the base constructor's parameter type.
    super((IResourceDataModelProvider) provider, processModelVersion, project);
  }
    
  @Override
  public IRestClients getRestClients(IProgressMonitor monitor) {
    try {
      // The path is fixed inside the project's config folder; the checked
      // ResourceDataModelException is rethrown unchecked as IvyRuntimeException.
      IFile file = getProject().getFolder("config").getFile("rest-clients.yaml");
      return getDataModelFor(file, monitor);
    }
    catch (ResourceDataModelException ex) {
      throw new IvyRuntimeException(ex);
    }
  }
  
  @Override
  public Optional<IRestClientConfig> findRestClient(UUID id, IProgressMonitor monitor) {
    // A null id returns empty without loading any data model.
    if (id == null) {
      return Optional.empty();
    }
    var result = 
            getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, monitor);
    // The first model in the order of getModels that holds the id wins, so if two projects define
    // the same id the later one is never seen.
    for (IRestClients clientRdm : result.getModels()) {
      Optional<IRestClientConfig> cm = clientRdm.findRestClient(id);
      if (cm.isPresent()) {
        return cm;
      }
    }
    return Optional.empty();
  }

  @Override
  public Optional<RestServiceSpec> findRestConnections(UUID id, IProgressMonitor monitor) {
    if (id == null) {
      return Optional.empty();
    }
    var result = 
            getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, monitor);
    for (IRestClients clientRdm : result.getModels()) {
      // Only the project whose configuration owns the id is handed to the connector loader; a null
      // spec becomes an empty Optional and the search ends there without trying further projects.
      if (clientRdm.findRestClient(id).isPresent()) {
        var prj = clientRdm.getStorage().getProject();
        RestServiceSpec conns = RestConnectorLoader.load(prj, id);
        if (conns == null) {
          return Optional.empty();
        }
        return Optional.of(conns);
      }
    }
    return Optional.empty();
  }
  
  /**
   * Creates an empty rest-clients model in the project's config folder and saves it at once, so
   * the file is written as part of initialization.
   */
  public void initialize(IProgressMonitor monitor, Object... initParams) throws ResourceDataModelException {
    var configFolder = getProject().getFolder("config");
    IRestClients rdm = createNewDataModelFor(configFolder, RestClientsManager.CONFIG_FILE_NAME,
            monitor);
    rdm.save(monitor);
  }

  @Override
  public RestClientsManager getProvider() {
    return (RestClientsManager) super.getProvider();
  }

  @Override
  protected boolean shouldCacheDataModel(IRestClients dataModel) {
    // Every data model is cached, whatever its content.
    return true;
  }

  @Override
  protected IRestClients createNewDataModel(IDataModelStorage storage, IProgressMonitor monitor,
          Object... additionalCreationParameters) throws ResourceDataModelException {
    RestClients restClients = new RestClients(storage, getProvider());
    // RestClients starts with a null model, so initDefaultModel must run before the new instance
    // is used; addClient dereferences that model.
    restClients.initDefaultModel();
    return restClients;
  }

  /**
   * The extension includes the leading dot, unlike RestClientsManager.CONFIG_FILE_EXTENSION.
   */
  protected String getResourceFileExtension() {
    return ".yaml";
  }

  @Override
  protected IRestClients readDataModelFor(IDataModelStorage storage, IProgressMonitor monitor)
          throws ResourceDataModelException {
    RestClients config = new RestClients(storage, getProvider());
    // refresh fills the model from storage; when no file exists and no model is held yet,
    // RestClients falls back to an empty default model instead.
    config.refresh();
    return config;
  }
}
