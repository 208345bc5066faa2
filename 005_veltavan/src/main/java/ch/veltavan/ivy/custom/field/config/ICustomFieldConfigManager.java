package ch.veltavan.ivy.custom.field.config;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.custom.field.config.impl.CustomFieldConfigManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

/**
 * Manage custom field configurations for tasks, cases or starts
 *
 */
@ImplementedBy(CustomFieldConfigManager.class)
public interface ICustomFieldConfigManager extends IResourceDataModelProvider<IProjectCustomFieldConfig, ICustomFieldConfig> {

  /**
   * @return the single instance of the {@link ICustomFieldConfigManager}.
   */
  static ICustomFieldConfigManager instance() {
    // Looked up in the global injector on every call; the ImplementedBy binding supplies
    // CustomFieldConfigManager unless another binding overrides it.
    return DiCore.getGlobalInjector().getInstance(ICustomFieldConfigManager.class);
  }

  String EXTENSION = ".yaml";
  String NAME = "custom-fields";
  /**
   * Gives "custom-fields.yaml".
   */
  String NAME_WITH_EXT = NAME + EXTENSION;
  
}
