package ch.veltavan.ivy.config;

import ch.veltavan.ivy.config.desc.ConfigDesc;

/**
 * Meta information for a configuration class.
 */
public interface IConfigurationClassMetaInformation
{
  /**
   * Gets a configuration description for a class.
   * 
   * @return a configuration description.
   */
  ConfigDesc getConfigurationDescription();

  /**
   * Gets the format of the configurations of a class.
   * 
   * @return {@link ConfigFormat} of the configuration.
   */
  ConfigFormat getConfigFormat();

  /**
   * Creates a template value for the configuration
   * 
   * @return tempalte value for the configuration
   */
  Object createTemplateConfigValue();

  /**
   * Checks if an object can be a configuration fo the encapsulated class.
   * 
   * @param template a configuration value, regarding to the configuration
   *          format.
   * @return true if this object can be the content of a configuration of the
   *         accessed class, else false
   * @see ConfigFormat
   */
  boolean acceptConfiguration(Object template);
  
  /**
   * Checks if a configuration class support language specific configs.
   * 
   * @return boolean value true if a configuration class support language
   *         specific configs, else false.
   */
  boolean supportsLanguageConfigs();
}
