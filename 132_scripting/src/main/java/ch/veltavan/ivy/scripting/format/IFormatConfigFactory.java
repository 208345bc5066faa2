package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;

/**
 * Factory interface for format configuration generation.
 */
@FunctionalInterface
public interface IFormatConfigFactory<E extends FormatConfig>
{
  /**
   * Constructor references. A null Anything is accepted because FormatConfig substitutes an empty
   * one.
   */
  public static final IFormatConfigFactory<DateFormatConfig> DATE = DateFormatConfig::new;
  
  public static final IFormatConfigFactory<DateTimeFormatConfig> DATE_TIME = DateTimeFormatConfig::new;

  public static final IFormatConfigFactory<TimeFormatConfig> TIME = TimeFormatConfig::new;
  
  public static final IFormatConfigFactory<NumberFormatConfig> NUMBER = NumberFormatConfig::new;

  public static final IFormatConfigFactory<ScriptFormatConfig> STRING = ScriptFormatConfig::new;

  /**
   * Boolean shares the script-based config with String.
   */
  public static final IFormatConfigFactory<ScriptFormatConfig> BOOLEAN = ScriptFormatConfig::new;
 
  /**
   * Creates format configuration. Format properties may be specified by configuration.
   * 
   * @param formatConfig
   * @return the format configuration or null
   */
  E getFormatConfig(Anything formatConfig);

  /**
   * Creates the format configuration with default parameters.
   * 
   * @return the format configuration built without a configuration (null)
   */
  default E getDefaultFormatConfig()
  {
    return getFormatConfig(null);
  }
}
