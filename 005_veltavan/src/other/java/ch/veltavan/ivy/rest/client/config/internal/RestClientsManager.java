/*
 * Singleton provider that creates a ProjectRestClientsManager for each project. It also tells the
 * framework which file backs the rest client data model: config/rest-clients.yaml under the
 * project root.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class RestClientsManager extends AbstractResourceDataModelProvider<IProjectRestClientsManager, IRestClients> implements IRestClientsManager
{
  public static final String CONFIG_FILE_EXTENSION = ".yaml";
  public static final String CONFIG_FILE_NAME = "rest-clients";

  @Override
  protected IProjectRestClientsManager createProjectDataModel(ProjectModel project)
  {
    return new ProjectRestClientsManager(this, project);
  }

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    FileResource resource = projectRoot.folder("config").file(CONFIG_FILE_NAME+CONFIG_FILE_EXTENSION);
    // When the file is absent, an empty list is returned instead of the file resource, so a
    // project without the file reports no backing resource.
    if (resource.exists())
    {
      return List.of(resource);
    }
    else
    {
      return List.of();
    }
  }
}
