/*
 * Reads and writes the identity-provider settings of one security context under
 * secSystem.IdentityProvider, with provider options nested under its Config sub-key. Reads fall
 * back to defaults from IdpDefaults and then to an empty string. A single value equal to its
 * default is removed instead of stored, so only overrides stay in the configuration. The backing
 * IConfiguration is the global instance unless setConfig replaces it.
 */
package ch.veltavan.ivy.security.identity.core.config;

import ch.veltavan.ivy.configuration.configurator.Config;
import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.identity.spi.UserPropertyMapping;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class IdpConfig implements Config {
  private final String securityContextName;
  private final ConfigKey idp;
  private final Map<String, String> defaultProperties;
  private IConfiguration config;

  public IdpConfig(String securityContextName, ConfigKey secSystem, Configurator configurator) {
    this.securityContextName = securityContextName;
    this.idp = secSystem.append("IdentityProvider");
    this.defaultProperties = IdpDefaults.props(configurator);
    this.config = IConfiguration.instance();
  }

  public void setConfig(IConfiguration config) {
    this.config = config;
  }

  public UserPropertyMapping userPropertyMapping() {
    return new UserPropertyMapping(this);
  }

  public String getName() {
    return config.get(idp.append("Name")).orElse("ivy");
  }

  public void setName(String provider) {
    config.set(idp.append("Name"), provider);
  }

  @Override
  public void setProperty(String name, Map<String, String> keyValue) {
    ConfigKey configKey = toConfigKey(name);
    // Removing first drops old entries that are missing from the new map instead of merging with
    // them.
    config.remove(configKey);
    if (keyValue.isEmpty()) {
      return;
    } // Important: Leave config empty if no key/values are sent in. Otherwise empty config will
      // be persisted.
    config.set(configKey, keyValue);
  }

  public void setProperty(String name, String value) {
    setProperty(ConfigKey.create(name), value);
  }

  @Override
  public void setProperty(ConfigKey subKey, String value) {
    ConfigKey configKey = getConfigKey(subKey);
    // If the default for a key is "x", setting "x" deletes the stored entry. The default is looked
    // up by the unquoted sub-key, while the value is stored under the key itself.
    if (Objects.equals(value, getDefaultValue(subKey.unquoted()))) {
      config.remove(configKey);
      return;
    }
    config.set(configKey, value);
  }

  public Map<String, String> getMap(ConfigKey mapKey) {
    return config.getMap(getConfigKey(mapKey));
  }

  public String property(String name) {
    // A stored empty value is returned as it is, and only an absent key falls back to the default,
    // which is "" when none is defined.
    return getPropertyValue(name)
        .orElseGet(() -> getDefaultValue(name));
  }

  public Optional<String> getPropertyValue(String name) {
    return config.get(toConfigKey(name));
  }

  private ConfigKey toConfigKey(String name) {
    return getConfigKey(ConfigKey.create(name));
  }

  @SuppressWarnings("restriction")
  private ConfigKey getConfigKey(ConfigKey name) {
    return idp.append("Config").append(name);
  }

  public String getDefaultValue(String name) {
    return defaultProperties.getOrDefault(name, "");
  }

  public Set<String> getDefaultKeys() {
    return defaultProperties.keySet();
  }

  @Override
  public String getProperty(String name) {
    return property(name);
  }

  public int getPropertyAsInt(String name) {
    String value = getProperty(name);
    // NumberUtils.toInt gives 0 for blank or non-numeric values, and below, BooleanUtils.toBoolean
    // gives false unless the value is a true-like word such as "true", "yes" or "on".
    return NumberUtils.toInt(value);
  }

  public boolean getPropertyAsBoolean(String name) {
    String value = getProperty(name);
    return BooleanUtils.toBoolean(value);
  }

  @Override
  public Map<String, String> getPropertyAsKeyValue(String name) {
    return config.getMap(toConfigKey(name));
  }

  public String getValue(ConfigKey key) {
    return config.get(getConfigKey(key)).orElse(null);
  }

  /**
   * Unlike setProperty with a map, an empty map is still set here after the removal.
   */
  public void setMap(String key, Map<String, String> map) {
    ConfigKey configKey = toConfigKey(key);
    config.remove(configKey);
    config.set(configKey, map);
  }

  public String securityContextName() {
    return securityContextName;
  }
}
