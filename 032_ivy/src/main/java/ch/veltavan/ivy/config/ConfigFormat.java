package ch.veltavan.ivy.config;

/**
 * Format of a configuration value
 */
public enum ConfigFormat
{
  /**
   * Property object. try {@link IConfiguration#getAsNestedProperties(Locale)}
   */
  NESTED_PROPERTIES,
  
  /**
   * Any object. try {@link IConfiguration#getAsObject(Locale)}
   */
  ANYTHING, 
  
  /**
   * Text value of a configuration. try {@link IConfiguration#getAsCharacterStream(Locale)}
   */
  TEXT, 
  
  /**
   * Binary value of a configuration. try {@link IConfiguration#getAsBinaryStream(Locale)}
   */
  BINARY,
  
  /**
   * Unknown configuartion format.
   */
  UNKNOWN;
}
