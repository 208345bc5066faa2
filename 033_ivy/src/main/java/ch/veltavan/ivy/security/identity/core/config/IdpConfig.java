/*
 * Reads and writes one security context's identity provider settings in the configuration, under
 * the security system key followed by IdentityProvider. The provider name sits under Name, and
 * each other setting sits under Config plus the setting name. Reads fall back to defaults taken
 * from the configurator's metadata. Single-value writes drop values equal to those defaults, so
 * only deviations are stored.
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
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class IdpConfig implements Config {

  private final String securityContextName;
  private final ConfigKey idp;
  private final Map<String, String> defaultProperties;
  /**
   * Non-final so that setConfig can swap in another configuration; all reads and writes go through
   * this field.
   */
  private IConfiguration config;

  public IdpConfig(String securityContextName, ConfigKey secSystem, Configurator configurator) {
    this.securityContextName = securityContextName;
    this.idp = secSystem.append(IdpKey.IDENTITY_PROVIDER);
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
    // Falls back to "ivy" when no name is stored.
    return config.get(idp.append(IdpKey.IDP_NAME)).orElse("ivy");
  }

  public void setName(String provider) {
    config.set(idp.append(IdpKey.IDP_NAME), provider);
  }

  /**
   * Clears the old map first, so keys missing from keyValue are dropped; an empty map just removes
   * the setting.
   */
  public void setProperty(String name, Map<String, String> keyValue) {
    var configKey = getConfigKey(name);
    config.remove(configKey);
    if (keyValue.isEmpty()) {
      return;
    }
    config.set(configKey, keyValue);
  }

  public void setProperty(String name, String value) {
    setProperty(ConfigKey.create(name), value);
  }

  /**
   * A value equal to its default is removed from the configuration instead of being stored.
   */
  public void setProperty(ConfigKey subKey, String value) {
    var configKey = getConfigKey(subKey);
    if (Objects.equals(value, getDefaultValue(subKey.unquoted()))) {
      config.remove(configKey);
      return;
    }
    config.set(configKey, value);
  }

  /**
   * Prefixes each stored map key with mapKey, e.g. mapKey "Scopes" holding a and b gives
   * "Scopes.a" and "Scopes.b".
   */
  public Set<String> propNames(String mapKey) {
    return config.getMap(getConfigKey(mapKey).unquoted()).keySet().stream()
            .map((name -> mapKey + "." + name))
            .collect(Collectors.toSet());
  }

  /**
   * Uses the stored value first, then the metadata default, then the empty string.
   */
  public String property(String name) {
    return getPropertyValue(name).orElseGet(() -> getDefaultValue(name));
  }

  public Optional<String> getPropertyValue(String name) {
    return config.get(getConfigKey(name));
  }

  private ConfigKey getConfigKey(String name) {
    return getConfigKey(ConfigKey.create(name));
  }

  private ConfigKey getConfigKey(ConfigKey name) {
    return idp.append(IdpKey.IDP_CONFIG).append(name);
  }

  public String getDefaultValue(String name) {
    // Unknown names give "" rather than null.
    return defaultProperties.getOrDefault(name, "");
  }

  public Set<String> getDefaultKeys() {
    return defaultProperties.keySet();
  }

  @Override
  public String getProperty(String name) {
    return property(name);
  }

  /**
   * Unparsable or empty values give 0.
   */
  public int getPropertyAsInt(String name) {
    var value = getProperty(name);
    return NumberUtils.toInt(value);
  }

  /**
   * Only values such as "true", "yes" or "on", ignoring case, give true; anything else, including
   * "", gives false.
   */
  public boolean getPropertyAsBoolean(String name) {
    var value = getProperty(name);
    return BooleanUtils.toBoolean(value);
  }

  @Override
  public Map<String, String> getPropertyAsKeyValue(String name) {
    return config.getMap(getConfigKey(name).unquoted());
  }

  public Map<String, String> getMap(String key) {
    return config.getMap(getConfigKey(key).unquoted());
  }

  public void setMap(String key, Map<String, String> map) {
    ConfigKey configKey = getConfigKey(key);
    // Unlike setProperty with a map, an empty map is still written after the removal.
    config.remove(configKey);
    config.set(configKey, map);
  }

  public String securityContextName() {
    return securityContextName;
  }

}
