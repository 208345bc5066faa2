/*
 * Connects one project's config/custom-fields.yaml file to a CustomFieldConfig model. Existing
 * files are read by refreshing a new config from storage, while newly created models start from
 * the bundled empty template. initialize creates such an empty model in the project's config
 * folder and saves it at once.
 */
package ch.veltavan.ivy.custom.field.config.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.config.IProjectCustomFieldConfig;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.util.io.resource.FileResource;

import org.eclipse.core.resources.IProject;

/**
 * Internal implementation to access the config of project specific <code>custom-fields.yaml</code>.
 *
 */
class ProjectCustomFieldConfig extends AbstractProjectResourceDataModel<ICustomFieldConfig> implements IProjectCustomFieldConfig {

  ProjectCustomFieldConfig(CustomFieldConfigManager provider, IProcessModelVersion pmv, IProject project) {
    super(provider, pmv, project);
  }

  @Override
  protected CustomFieldConfig createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter) {
    // New models skip storage and load the empty template, so they have content before their first
    // save.
    var metas = new CustomFieldConfig(storage, this);
    metas.initDefaultModel();
    return metas;
  }

  @Override
  protected String getResourceFileExtension() {
    // Extension for files of this model, matching the custom-fields.yaml path looked up below.
    return ".yaml";
  }

  @Override
  protected CustomFieldConfig readDataModelFor(IDataModelStorage storage) {
    var config = new CustomFieldConfig(storage, this);
    // Loads content from storage before the config is handed out.
    config.refresh();
    return config;
  }

  @Override
  public void initialize(Object... initParams) {
    var rdm = (CustomFieldConfig) createNewDataModelFor(getProject().getFolder("config"), "custom-fields");
    // Saving right away persists the empty template in the config folder.
    rdm.save();
  }

  @Override
  public ICustomFieldConfig getCustomFieldConfig() {
    // The path is fixed relative to the project root; getDataModelFor resolves the model for that
    // file.
    FileResource file = project().fs().root().folder("config").file("custom-fields.yaml");
    return getDataModelFor(file);
  }
}
