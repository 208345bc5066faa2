package ch.veltavan.ivy.custom.field.configuration;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.custom.field.configuration.internal.CustomFieldConfigManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

/**
 * Accesses the non localized part of <code>CustomFields</code> declarations in a project
 * that are defined in the <code>custom-fields.yaml</code> configuration file.  
 */
@ImplementedBy(CustomFieldConfigManager.class)
public interface ICustomFieldConfigManager extends IResourceDataModelProvider<IProjectCustomFieldConfig, ICustomFieldConfig>
{
  /**
   * Returns the global default instance of {@link ICustomFieldConfigManager}.
   * @return the global default instance of {@link ICustomFieldConfigManager}
   */
  static ICustomFieldConfigManager instance()
  {
    // Looked up on every call rather than cached. The @ImplementedBy binding selects
    // CustomFieldConfigManager when no other binding is configured.
    return DiCore.getGlobalInjector().getInstance(ICustomFieldConfigManager.class);
  }
  
}
