/*
 * Turns a configurator's metadata into a map from setting name to default value. IdpConfig uses it
 * for fallbacks and for dropping values equal to their default.
 */
package ch.veltavan.ivy.security.identity.core.config;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.configuration.configurator.ConfiguratorMetadataProvider;
import ch.veltavan.ivy.configuration.meta.Metadata;

import java.util.HashMap;
import java.util.Map;

public class IdpDefaults {

  public static Map<String, String> props(Configurator configurator) {
    // Without a configurator there are no defaults, so each lookup in IdpConfig falls back to "".
    if (configurator == null) {
      return Map.of();
    }
    return onlyDefaultValue(new ConfiguratorMetadataProvider(configurator).get());
  }

  public static Map<String, String> onlyDefaultValue(Map<String, Metadata> metaMap) {
    var m = new HashMap<String, String>();
    // Copies each entry's default as it is into a fresh mutable map.
    for (var entry : metaMap.entrySet()) {
      m.put(entry.getKey(), entry.getValue().defaultValue());
    }
    return m;
  }
}
