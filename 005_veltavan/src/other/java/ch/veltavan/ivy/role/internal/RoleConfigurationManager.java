/*
 * Single shared provider that creates one ProjectRoleConfigurationManager per project and names
 * the file that holds a project's roles.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class RoleConfigurationManager
        extends AbstractResourceDataModelProvider<IProjectRoleConfigurationManager, IRoleConfiguration>
        implements IRoleConfigurationManager
{
  @Override
  protected IProjectRoleConfigurationManager createProjectDataModel(ProjectModel project)
  {
    // Passes itself, so each project manager and the models it creates share this provider.
    return new ProjectRoleConfigurationManager(this, project);
  }

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    // The location is fixed at config/roles.yaml below the project root; when that file is missing
    // the list is empty and the project has no roles model.
    FileResource resource = projectRoot
            .folder("config")
            .file("roles.yaml");
    if (resource.exists())
    {
      return List.of(resource);
    }
    return List.of();
  }
}
