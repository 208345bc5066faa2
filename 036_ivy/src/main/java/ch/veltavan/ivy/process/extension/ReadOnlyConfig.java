/*
 * Answers ProgramConfig lookups from a caller-supplied map; a key absent from it yields null.
 */
package ch.veltavan.ivy.process.extension;

import java.util.Map;

/**
 * Map backed
 */
public class ReadOnlyConfig implements ProgramConfig
{
  private final Map<String, String> configs;

  public ReadOnlyConfig(Map<String, String> configs)
  {
    // Kept without copying, so later changes to this map show through.
    this.configs = configs;
  }

  @Override
  public String get(String key)
  {
    return configs.get(key);
  }
}
