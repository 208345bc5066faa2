package ch.veltavan.ivy.custom.field.config;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

/**
 * Custom field configuration for tasks, cases or starts
 *
 */
public interface ICustomFieldConfig extends ISavableResourceDataModel
{

  /**
   * @return metas of custom fields of task
   */
  ICustomFieldConfigMetas tasks();
  
  /**
   * @return metas of custom fields of case
   */
  ICustomFieldConfigMetas cases();
  
  /**
   * @return metas of custom fields of start
   */
  ICustomFieldConfigMetas starts();
  
  /**
   * @param kind kind (task, case, start)
   * @return metas of custom fields for this kind
   */
  ICustomFieldConfigMetas metas(Kind kind);
  
  /**
   * Is the custom field with the given name available for the given kind.
   * 
   * @param kind kind (task, case, start)
   * @param name name of custom field
   * @return availability of custom field
   */
  boolean contains(Kind kind, String name);

  /**
   * The kinds taken by metas and contains, one for each of tasks(), cases() and starts().
   */
  enum Kind {
    TASKS, CASES, STARTS
  }
  
}
