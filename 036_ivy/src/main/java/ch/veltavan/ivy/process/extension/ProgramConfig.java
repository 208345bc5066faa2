package ch.veltavan.ivy.process.extension;

/**
 * Configuration of a program element.
 */
public interface ProgramConfig
{
  /**
   * Get a configuration value.
   * @param key key describing the configuration
   * @return value of the configuration to this key
   */
  String get(String key);
}
