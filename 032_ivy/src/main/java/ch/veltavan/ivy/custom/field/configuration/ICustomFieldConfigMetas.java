package ch.veltavan.ivy.custom.field.configuration;

import java.util.List;

/**
 * All the meta data for custom fields of a given {@link ICustomFieldConfig.Kind}
 * that are defined in a {@link ICustomFieldConfig custom fields configuration}.
 */
public interface ICustomFieldConfigMetas
{
  /**
   * Gets all custom field config metas in this 'container'.
   * 
   * @return all custom field config metas in this 'container'
   */
  List<CustomFieldConfigMeta> all();

  /**
   * Gets the custom field config meta with the given name from this 'container'.
   * 
   * @return the custom field config meta with the given name.
   *   <code>null</code>, if no such custom field is declared in this 'container'.
   */
  CustomFieldConfigMeta get(String customFieldName);

  /**
   * Checks if a custom field with the given name is declared in this 'container'.
   * 
   * @return <code>true</code> if a custom field with the given name is declared in this 'container'
   */
  boolean contains(String customFieldName);

  /**
   * Updates or creates (if not yet existing) a custom field meta.
   * The internal representation of the meta's is updated and will be written when flushed.
   * 
   * @param customField the meta to update/create
   */
  void update(CustomFieldConfigMeta customField);

  /**
   * Removes the given custom field meta.
   * The internal representation of the meta's is updated and will be written when flushed.
   * 
   * @param customField the meta to remove
   */
  void remove(CustomFieldConfigMeta customField);

}
