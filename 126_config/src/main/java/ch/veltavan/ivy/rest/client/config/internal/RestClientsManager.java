/*
 * Registers the REST client configuration as a resource data model, built per process model
 * version. It is a singleton that starts after IResourceDataModelProviderManager, which it hands
 * to the base provider along with a display name. For each version, createProjectDataModel builds
 * a ProjectRestClientsManager from that version and its Eclipse project. isDataModelResource picks
 * out config resources named rest-clients.yaml, and hasDataModelResources accepts any config
 * folder.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class RestClientsManager extends AbstractResourceDataModelProvider<IProjectRestClientsManager, IRestClients> implements IRestClientsManager {

  public static final String CONFIG_FILE_EXTENSION = ".yaml";
  public static final String CONFIG_FILE_NAME = "rest-clients";

  @Inject
  public RestClientsManager(IResourceDataModelProviderManager manager) {
    super(manager, "Rest Client Configuration");
  }

  @Override
  protected IProjectRestClientsManager createProjectDataModel(IProcessModelVersion pmv) throws ResourceDataModelException {
    // The public version object is converted to its internal view only to reach the Eclipse
    // project backing it.
    return new ProjectRestClientsManager(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }

  @Override
  public boolean isDataModelResource(IResource resource) {
    // The two constants join to the file name "rest-clients.yaml". The config data model decides
    // whether the resource sits in a config location with that name.
    return ConfigDataModel.isConfigDataModelResource(resource, CONFIG_FILE_NAME + CONFIG_FILE_EXTENSION);
  }

  /**
   * The check is on the folder alone, so any config folder reports true whether or not it holds a
   * rest-clients.yaml.
   */
  public boolean hasDataModelResources(IFolder folder) {
    return ConfigDataModel.isConfigFolder(folder);
  }

}
