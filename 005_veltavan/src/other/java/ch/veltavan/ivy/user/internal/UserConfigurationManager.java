/*
 * Single provider that creates one ProjectUserConfigurationManager per project, passing itself in
 * as the shared manager. It locates a project's users file under config/users.yaml.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

/**
 * Project specific manager/access to {@link IUserConfiguration}.
 */
@Singleton
public class UserConfigurationManager extends AbstractResourceDataModelProvider<IProjectUserConfigurationManager, IUserConfiguration>
    implements IUserConfigurationManager
{
  /**
   * {@inheritDoc}
   */
  @Override
  protected IProjectUserConfigurationManager createProjectDataModel(ProjectModel project)
  {
    return new ProjectUserConfigurationManager(this, project);
  }


  /** {@inheritDoc} */
  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    // Returns at most one resource, and an empty list when the file does not exist, so a project
    // without the file exposes no user data model.
    FileResource resource = projectRoot.folder("config").file("users.yaml");
    if (resource.exists())
    {
      return List.of(resource);
    }
    return List.of();
  }
}
