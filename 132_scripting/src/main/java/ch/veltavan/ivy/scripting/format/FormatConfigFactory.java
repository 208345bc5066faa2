package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;

/**
 * Predefined factories for the format config types.
 * As the set is fixed, the instances are stable and comparable.
 *
 * @param <E> config type to build
 */
public abstract class FormatConfigFactory<E extends FormatConfig> implements IFormatConfigFactory<E>
{
  /**Date formatting*/
  public static final FormatConfigFactory<DateFormatConfig> DATE = new FormatConfigFactory<DateFormatConfig>() {

    @Override
    public DateFormatConfig getFormatConfig(Anything formatConfig)
    {
      // A new config is built on every call. Nothing is cached or shared between calls.
      return new DateFormatConfig(formatConfig);
    }
  };

  /**Date & time formatting*/
  public static final FormatConfigFactory<DateTimeFormatConfig> DATE_TIME = new FormatConfigFactory<DateTimeFormatConfig>() {

    @Override
    public DateTimeFormatConfig getFormatConfig(Anything formatConfig)
    {
      return new DateTimeFormatConfig(formatConfig);
    }
  };

  /**Time formatting*/
  public static final FormatConfigFactory<TimeFormatConfig> TIME = new FormatConfigFactory<TimeFormatConfig>() {

    @Override
    public TimeFormatConfig getFormatConfig(Anything formatConfig)
    {
      return new TimeFormatConfig(formatConfig);
    }
  };

  /**Number formatting*/
  public static final FormatConfigFactory<NumberFormatConfig> NUMBER = new FormatConfigFactory<NumberFormatConfig>() {

    @Override
    public NumberFormatConfig getFormatConfig(Anything formatConfig)
    {
      return new NumberFormatConfig(formatConfig);
    }
  };

  /**IvyScript String formatting*/
  public static final FormatConfigFactory<ScriptFormatConfig> STRING = new FormatConfigFactory<ScriptFormatConfig>() {

    @Override
    public ScriptFormatConfig getFormatConfig(Anything formatConfig)
    {
      return new ScriptFormatConfig(formatConfig);
    }
  };

  /**IvyScript boolean formatting*/
  public static final FormatConfigFactory<ScriptFormatConfig> BOOLEAN = new FormatConfigFactory<ScriptFormatConfig>() {

    // BOOLEAN builds the same ScriptFormatConfig type as STRING. To tell string formatting from
    // boolean formatting, compare the factory constants, not the config class.
    @Override
    public ScriptFormatConfig getFormatConfig(Anything formatConfig)
    {
      return new ScriptFormatConfig(formatConfig);
    }
  };

  /**
   * Returns the format config built without a configuration (null), i.e. with default parameters.
   * @return a format config with default parameters
   */
  @Override
  public E getDefaultFormatConfig()
  {
    // Null is passed straight to the config constructor, so every config type must accept null as
    // meaning default parameters.
    return getFormatConfig(null);
  }
}
