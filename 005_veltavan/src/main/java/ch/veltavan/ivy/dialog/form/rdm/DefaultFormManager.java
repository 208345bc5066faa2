package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class DefaultFormManager extends AbstractResourceDataModelProvider<ProjectFormManager, JsonForm> implements FormManager
{
  /**
   * Suffix identifying form files, also used as the resource extension by ProjectFormManagerImpl.
   */
  public static final String JSON_EXT = ".f.json";

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    // Only files in the project's "dialog" folder whose name ends with the form suffix count as
    // form resources.
    var folder = projectRoot.folder("dialog");
    return folder.allFiles()
            .filter(r -> r.name().endsWith(JSON_EXT))
            .map(Resource.class::cast)
            .toList();
  }

  @Override
  protected ProjectFormManager createProjectDataModel(ProjectModel project)
  {
    return new ProjectFormManagerImpl(this, project);
  }
}
