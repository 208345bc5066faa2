package ch.veltavan.ivy.custom.field.config;

import java.util.List;

/**
 * Meta data of custom fields for tasks, cases or starts
 *
 */
public interface ICustomFieldConfigMetas {

  /**
    * @return all meta data
    */
  List<CustomFieldConfigMeta> all();

  /**
   * @param name name of custom field
   * @return specific meta data or NULL if does not exist
   */
  CustomFieldConfigMeta get(String name);
  
  /**
   * @param name name of custom field
   * @return availability of meta data for custom field
   */
  boolean contains(String name);
  
  /**
   * Create or update a meta data. 
   * 
   * @param meta new or updated meta data
   */
  void update(CustomFieldConfigMeta meta);

  /**
   * delete an existing meta data
   * @param meta existing meta data
   */
  void remove(CustomFieldConfigMeta meta);
  
}
