/*
 * Program configuration backed by a private copy of a string map, read by key or as a numbered
 * list.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.ivy.process.program.exec.ProgramConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadOnlyConfig implements ProgramConfig
{

  private final Map<String, String> configs;

  public ReadOnlyConfig(Map<String, String> configs)
  {
    this.configs = new HashMap<>(configs);
  }

  public String get(String key)
  {
    // Returns null for a missing key.
    return configs.get(key);
  }

  /**
   * Collects the values of keyPath.1, keyPath.2, ... up to the first missing index.
   */
  public List<String> getList(String keyPath)
  {
    List<String> values = new ArrayList<>();
    // Example: with a.1, a.2 and a.4 present, getList("a") returns the first two values; a.0 is
    // never read, and without a.1 the list is empty.
    for (int index = 1; configs.containsKey(keyPath + "." + index); index++)
    {
      values.add(configs.get(keyPath + "." + index));
    }
    return values;
  }
}
