package ch.veltavan.ivy.custom.field.config.impl;

import ch.veltavan.ivy.custom.field.config.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.config.IProjectCustomFieldConfig;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

/**
 * One provider instance is shared by all projects.
 */
@Singleton
public class CustomFieldConfigManager extends AbstractResourceDataModelProvider<IProjectCustomFieldConfig, ICustomFieldConfig>
        implements ICustomFieldConfigManager {

  /**
   * A project without config/custom-fields.yaml contributes no resource. This path must match the
   * one ProjectCustomFieldConfig uses.
   */
  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot) {
    FileResource resource = projectRoot.folder("config").file("custom-fields.yaml");
    if (resource.exists()) {
      return List.of(resource);
    }
    return List.of();
  }

  @Override
  protected ProjectCustomFieldConfig createProjectDataModel(ProjectModel project) {
    return new ProjectCustomFieldConfig(this, project);
  }
}
