/*
 * Singleton provider, started after the data model provider manager, that registers the REST
 * client configuration as a resource data model and creates one ProjectRestClientsManager per
 * process model version. A resource belongs to it when ConfigDataModel accepts it against the name
 * rest-clients.yaml, which is built from the two constants.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class RestClientsManager extends AbstractResourceDataModelProvider<IProjectRestClientsManager, IRestClients>
        implements IRestClientsManager {

  public static final String CONFIG_FILE_EXTENSION = "yaml";
  public static final String CONFIG_FILE_NAME = "rest-clients";

  @Inject
  public RestClientsManager(IResourceDataModelProviderManager manager) {
    // The display label goes to the base provider together with the project-level interface this
    // provider serves.
    super(manager, "Rest Client Configuration", IProjectRestClientsManager.class);
  }

  @Override
  protected IProjectRestClientsManager createProjectDataModel(IProcessModelVersion pmv)
          throws ResourceDataModelException {
    // Each project model is bound to the version's project and to this provider, which its data
    // models later reach through getProvider.
    return new ProjectRestClientsManager(this, pmv, pmv.getProject());
  }

  @Override
  public boolean isDataModelResource(IResource resource) {
    return ConfigDataModel.isDataModelResource(resource,
            CONFIG_FILE_NAME + "." + CONFIG_FILE_EXTENSION);
  }

  public boolean hasDataModelResources(IFolder folder) {
    return ConfigDataModel.hasDataModelResources(folder);
  }
  
}
