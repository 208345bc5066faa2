/*
 * Holds user configuration as string key/value pairs in an immutable record. set never changes the
 * current instance: it copies the map, puts one entry (overwriting an existing key) and wraps the
 * copy in a new UserConfig.
 */
package ch.veltavan.ivy.process.model.element.value.bean;

import ch.veltavan.api.API;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 
 * Bean class to hold all user configurations as key value pairs
 */
public record UserConfig(Map<String, String> configs) {
  
  public static final UserConfig EMPTY = new UserConfig(Map.of());
  
  public UserConfig(Map<String, String> configs) {
    API.checkParameterNotNull(configs, "configs");
    // The unmodifiable wrapper stops callers of getRawValue or configs from changing entries, so
    // updates have to go through set.
    this.configs = Collections.unmodifiableMap(configs);
  }

  public Map<String, String> getRawValue() {
    return configs;
  }
  
  public boolean isEmpty() {
    return configs.isEmpty();
  }
  
  public String get(String key) {
    return configs.get(key);
  }
  
  public UserConfig set(String key, String value) {
    var newMap = new HashMap<>(configs);
    newMap.put(key, value);
    return new UserConfig(newMap);
  }
  
}
