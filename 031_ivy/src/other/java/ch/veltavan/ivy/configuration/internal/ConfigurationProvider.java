package ch.veltavan.ivy.configuration.internal;

public final class ConfigurationProvider
{
  /**
   * Creates a new configuration for the given context
   * 
   * @param context the configuration context
   * @return the internal configuration
   */
  public static InternalConfiguration createConfiguration(ConfigurationContext context)
  {
    return new InternalConfiguration(context);
  }
  
  /**
   * Each call returns a fresh builder, so sources and filters never carry over.
   */
  public static ConfigurationContextBuilder getConfigurationContextBuilder()
  {
    return new ConfigurationContextBuilder();
  }
}
