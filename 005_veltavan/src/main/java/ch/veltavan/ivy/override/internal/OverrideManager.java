package ch.veltavan.ivy.override.internal;

import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class OverrideManager extends AbstractResourceDataModelProvider<IProjectOverrideManager, IOverrideDefinitions>
        implements IOverrideManager
{
  @Override
  protected IProjectOverrideManager createProjectDataModel(ProjectModel project)
  {
    // Every project model is a ProjectOverrideManager; findOverride relies on this when it casts.
    return new ProjectOverrideManager(this, project);
  }

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    // An absent config/overrides.any gives an empty list, never a resource that does not exist.
    FileResource resource = projectRoot.folder("config").file("overrides.any");
    if (resource.exists()) {
      return List.of(resource);
    }
    return List.of();
  }
}
