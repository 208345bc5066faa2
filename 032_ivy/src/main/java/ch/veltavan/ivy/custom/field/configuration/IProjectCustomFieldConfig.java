package ch.veltavan.ivy.custom.field.configuration;

import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.Optional;

/**
 * Represents a <code>custom-fields.yaml</code> configuration file in a Axon.ivy application project.
 */
public interface IProjectCustomFieldConfig extends IProjectResourceDataModel<ICustomFieldConfig>
{
  /**
   * Gets the custom fields meta configuration for this project. This is only the meta data configured
   * in the <code>custom-fields.yaml</code> configuration file of this project; not any resources like
   * localizations are included in the result.
   * 
   * @return the {@link ICustomFieldConfig} to the <code>custom-fields.yaml</code> defined in the project
   */
  ICustomFieldConfig getCustomFieldConfig();

  /**
   * Finds the custom fields meta configuration at this project declaring a custom field with the given
   * name and given kind, if any such configuration exists in this project. If this is not the case,
   * then an empty {@link Optional} is returned.
   * 
   * @param kind the kind the custom field is declared at
   * @param customFieldName the name to check for
   * 
   * @return the config where this field is declared, or an empty {@link Optional} if not at all
   *   
   */
  Optional<ICustomFieldConfig> findCustomFieldConfigDeclaring(ICustomFieldConfig.Kind kind, String customFieldName);

}
