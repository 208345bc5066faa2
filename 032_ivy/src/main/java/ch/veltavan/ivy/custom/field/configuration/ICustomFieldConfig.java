package ch.veltavan.ivy.custom.field.configuration;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

/**
 * Accesses the non localized part of custom fields declarations in a project
 * that are defined in the <code>custom-fields.yaml</code> configuration file.  
 */
public interface ICustomFieldConfig extends ISavableResourceDataModel
{
  /**
   * The {@link ICustomFieldConfigMetas} for 'Task' custom fields in this configuration.
   * 
   * @return the meta's for 'Task' custom fields in this configuration
   */
  ICustomFieldConfigMetas tasks();

  /**
   * The {@link ICustomFieldConfigMetas} for 'Case' custom fields in this configuration.
   * 
   * @return the meta's for 'Case' custom fields in this configuration
   */
  ICustomFieldConfigMetas cases();

  /**
   * The {@link ICustomFieldConfigMetas} for 'Start'/'Cmp' custom fields in this configuration.
   * 
   * @return the meta's for 'Start'/'Cmp' custom fields in this configuration
   */
  ICustomFieldConfigMetas starts();

  /**
   * The {@link ICustomFieldConfigMetas} for custom fields of the given {@link Kind} in this configuration.
   * 
   * @return the meta's for the given {@link Kind} of custom fields in this configuration
   */
  ICustomFieldConfigMetas metas(Kind kind);

  /**
   * Checks if the given custom field is declared at the given {@link Kind} in this configuration.
   * 
   * @return <code>true</code> if such a custom field is declared, <code>false</code> if not
   */
  boolean contains(Kind kind, String customFieldName);
  
  /**
   * The possible 'kinds' of custom field meta declarations in the
   * <code>custom-fields.yaml</code> configuration file.
   */
  public enum Kind
  {
    /**
     * Each constant matches one section under CustomFields: Tasks, Cases or Starts. A new constant
     * also needs a case in CustomFieldConfig.metas().
     */
    TASKS,
    CASES,
    STARTS
  }

}
