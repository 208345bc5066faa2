/*
 * Supplies library configurations per project to the resource data model framework.
 * dataModelResource names the file backing a project's model, pom.xml at the project root, or
 * none; createProjectDataModel makes a ProjectLibraryConfigurationManager for the project; and
 * getLibraryConfiguration returns the first model of that project's manager.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

/**
 * Injection creates a single shared instance of this provider.
 */
@Singleton
public class LibraryConfigurationManager extends AbstractResourceDataModelProvider<IProjectLibraryConfigurationManager, ILibraryConfiguration> implements ILibraryConfigurationManager
{
  @Override
  protected ProjectLibraryConfigurationManager createProjectDataModel(ProjectModel project)
  {
    return new ProjectLibraryConfigurationManager(this, project);
  }

  public ILibraryConfiguration getLibraryConfiguration(ProjectModel project)
  {
    // null when the project root folder does not exist, and also when the project has no data
    // model.
    if (!project.fs().root().exists())
    {
      return null;
    }
    return getProjectDataModelFor(project).getDataModels().findFirst().orElse(null);
  }
  
  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    FileResource resource = projectRoot.file("pom.xml");
    if (resource.exists())
    {
      return List.of(resource);
    }
    return List.of();
  }

}
