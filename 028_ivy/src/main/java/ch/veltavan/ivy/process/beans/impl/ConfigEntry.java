/*
 * Turns a string-to-string configuration map into ConfigEntry records, one per map entry, whose
 * key and value getters are marked as JMX items.
 */
package ch.veltavan.ivy.process.beans.impl;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.List;
import java.util.Map;

// technical config entry exposed via JMX. No functionality.
@MComposite
public record ConfigEntry(String key, String value)
{

  @MItem
  public String getKey()
  {
    return key();
  }

  @MItem
  public String getValue()
  {
    return value();
  }

  /**
   * Keeps the map's iteration order and returns an unmodifiable list, which is empty for an empty
   * map.
   */
  public static List<ConfigEntry> entriesOf(Map<String, String> configuration)
  {
    return configuration.entrySet().stream()
            .map(et -> new ConfigEntry(et.getKey(), et.getValue()))
            .toList();
  }

}
