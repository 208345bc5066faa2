/*
 * Wraps a caller-supplied map for keyed reads and writes of schema settings, and writes go into
 * that same map.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.api.API;

import java.util.Map;
import java.util.Optional;

public class SchemaConfig {

  private final Map<String, Object> config;

  public SchemaConfig(Map<String, Object> config) {
    API.checkParameterNotNull(config, "config");
    this.config = config;
  }

  public boolean readBool(String key) {
    // A missing key yields false instead of null.
    return Optional.ofNullable(this.<Boolean>read(key, Boolean.class)).orElse(Boolean.FALSE);
  }

  public <T> T read(String key) {
    return (T) config.get(key);
  }

  /**
   * The class argument only fixes T and is never checked, so a mismatch fails where the caller
   * uses the value.
   */
  public <T> T read(String key, Class<T> type) {
    return (T) config.get(key);
  }

  public void write(String key, Object value) {
    API.checkParameterNotNull(key, "key");
    API.checkParameterNotNull(value, "value");
    config.put(key, value);
  }
}
