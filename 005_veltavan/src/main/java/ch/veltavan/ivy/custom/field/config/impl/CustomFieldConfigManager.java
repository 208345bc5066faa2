/*
 * Singleton provider that decides which workspace resources hold the custom field configuration
 * and creates one ProjectCustomFieldConfig per process model version. It registers with the
 * injected provider manager under a display name, and the per-project objects it creates carry it
 * as their provider, which CustomFieldConfig later casts back to this type.
 */
package ch.veltavan.ivy.custom.field.config.impl;

import ch.veltavan.ivy.custom.field.config.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.config.IProjectCustomFieldConfig;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IResource;

@Singleton
public class CustomFieldConfigManager extends AbstractResourceDataModelProvider<IProjectCustomFieldConfig, ICustomFieldConfig>
        implements ICustomFieldConfigManager {

  @Inject
  public CustomFieldConfigManager(IResourceDataModelProviderManager manager) {
    super(manager, "CustomField Metas Config");
  }

  @Override
  public boolean isDataModelResource(IResource resource) {
    // Matching is delegated to ConfigDataModel with the inherited NAME_WITH_EXT file name.
    return ConfigDataModel.isConfigDataModelResource(resource, NAME_WITH_EXT);
  }

  @Override
  protected ProjectCustomFieldConfig createProjectDataModel(IProcessModelVersion pmv) {
    // The Eclipse project behind the version is passed on, so file lookups resolve inside that
    // project.
    return new ProjectCustomFieldConfig(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }
}
