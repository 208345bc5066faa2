/*
 * Binds custom field configuration to one project as a YAML resource data model, read from
 * config/custom-fields.yaml. The base class drives creation and loading through the
 * createNewDataModel, readDataModelFor and getResourceFileExtension hooks. initialize writes a
 * fresh default model. findCustomFieldConfigDeclaring searches for the config that declares a
 * named field, widening from this project to its required projects and then to every project the
 * provider knows.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.configuration.IProjectCustomFieldConfig;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

class ProjectCustomFieldConfig extends AbstractProjectResourceDataModel<ICustomFieldConfig> implements IProjectCustomFieldConfig {

  ProjectCustomFieldConfig(CustomFieldConfigManager provider, IProcessModelVersion pmv, IProject project) {
    super(provider, pmv, project);
  }

  @Override
  protected CustomFieldConfig createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter) {
    CustomFieldConfig metas = new CustomFieldConfig(storage, this);
    metas.initDefaultModel();
    return metas;
  }

  @Override
  protected String getResourceFileExtension() {
    return ".yaml";
  }

  @Override
  protected CustomFieldConfig readDataModelFor(IDataModelStorage storage) {
    // An existing file is loaded by refresh on a fresh CustomFieldConfig.
    CustomFieldConfig variableConfig = new CustomFieldConfig(storage, this);
    variableConfig.refresh();
    return variableConfig;
  }

  @Override
  protected boolean shouldCacheDataModel(ICustomFieldConfig dataModel) {
    return true;
  }

  @Override
  public void initialize(Object... initParams) {
    // Creates the default model under the config folder with the name custom-fields and saves it
    // at once.
    CustomFieldConfig rdm = (CustomFieldConfig) createNewDataModelFor(getProject().getFolder("config"), "custom-fields");
    rdm.save();
  }

  @Override
  public ICustomFieldConfig getCustomFieldConfig() {
    IFile file = getProject().getFolder("config").getFile("custom-fields.yaml");
    return getDataModelFor(file);
  }

  @Override
  public Optional<ICustomFieldConfig> findCustomFieldConfigDeclaring(ICustomFieldConfig.Kind kind, String customFieldName) {
    // Each or runs only when the previous step found nothing, so a local declaration wins over one
    // in a required project, which wins over any other project.
    return findInLocalProject(kind, customFieldName)
            .or(() -> findInRequiredProject(kind, customFieldName))
            .or(() -> findEverywhere(kind, customFieldName));
  }

  private Optional<ICustomFieldConfig> findInLocalProject(ICustomFieldConfig.Kind kind, String customFieldName) {
    var customFieldConfig = getCustomFieldConfig();
    if (customFieldConfig.contains(kind, customFieldName)) {
      return Optional.of(customFieldConfig);
    }
    return Optional.empty();
  }

  private Optional<ICustomFieldConfig> findInRequiredProject(ICustomFieldConfig.Kind kind, String customFieldName) {
    // This scope includes the current project again, so this step repeats the local check before
    // looking at the required projects.
    Set<IProjectResourceDataModel<ICustomFieldConfig>> requiredModels = getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();

    return findIn(requiredModels, kind, customFieldName);
  }

  private Optional<ICustomFieldConfig> findEverywhere(ICustomFieldConfig.Kind kind, String customFieldName) {
    return findIn(getProvider().getProjectDataModels(), kind, customFieldName);
  }

  /**
   * Every element is cast to IProjectCustomFieldConfig, so the collections passed in must hold
   * only such models; findAny may return any of several declaring configs.
   */
  private Optional<ICustomFieldConfig> findIn(Collection<?> projectModels, ICustomFieldConfig.Kind kind, String customFieldName) {
    return projectModels.stream()
            .map(IProjectCustomFieldConfig.class::cast)
            .map(IProjectCustomFieldConfig::getCustomFieldConfig)
            .filter(config -> config.contains(kind, customFieldName))
            .findAny();
  }

}
