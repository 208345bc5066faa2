/*
 * Reads and writes the user synch settings of one security system under its UserSynch key in an
 * IConfiguration. Values missing from the configuration fall back to UserSynchDefaults.CONFIGS,
 * whose keys are matched after stripping the UserSynch. prefix. Writing a value equal to its
 * default removes the key instead of storing it. OnSchedule receives this instance to reach the
 * same helpers.
 */
package ch.veltavan.ivy.security.synch.config;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.log.Logger;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Strings;

/**
 * <pre><code>
 * UserSynch:
 *   OnLogin: ...
 *   OnSchedule:
 *     Cron: ...
 *     Enabled:
 * </code></pre>
 * 
 */
public class UserSynchConfig {

  private static final Logger LOGGER = Logger.getLogger(UserSynchConfig.class);
  final ConfigKey synch;
  /**
   * Starts as the global instance; setConfig replaces it, so reads before and after the call can
   * see different stores.
   */
  private IConfiguration config;

  public UserSynchConfig(ConfigKey secSystem) {
    this.synch = secSystem.append("UserSynch");
    this.config = IConfiguration.instance();
  }

  public void setConfig(IConfiguration config) {
    this.config = config;
  }

  public boolean onLogin() {
    return getPropertyAsBoolean(synch.append("OnLogin"));
  }

  public void onLogin(boolean onLogin) {
    setProperty(synch.append("OnLogin"), onLogin);
  }

  public OnSchedule onSchedule() {
    return new OnSchedule(this);
  }

  private String property(ConfigKey key) {
    return getPropertyValue(key).orElseGet(() -> getDefaultValue(key));
  }

  private Optional<String> getPropertyValue(ConfigKey key) {
    return config.get(key);
  }

  /**
   * Rebuilt on every call, mapping a default key such as UserSynch.OnLogin to OnLogin;
   * Collectors.toMap throws if two defaults end up with the same key after stripping.
   */
  private Map<String, String> synchProps() {
    return UserSynchDefaults.CONFIGS.entrySet()
      .stream()
      .collect(Collectors.toMap(e -> removePrefix(e.getKey()), Map.Entry::getValue));
  }
  
  private String removePrefix(String key) {
    var prefix = "UserSynch.";
    if (key.startsWith(prefix)) {
      return key.substring(prefix.length());
    }
    return key;
  }

  private ConfigKey getConfigKey(String name) {
    return synch.append(name);
  }

  void setProperty(String name, Object value) {
    setProperty(getConfigKey(name), value);
  }
  
  void setProperty(ConfigKey key, Object value) {
    var defaultValue = getDefaultValue(key);
    // value must not be null, since toString is called on it. The string form is compared, so if
    // the default were "false", onLogin(false) would delete the stored key rather than write
    // false.
    if (Objects.equals(value.toString(), defaultValue)) {
      config.remove(key);
      return;
    }
    config.set(key, value);
  }

  String getDefaultValue(ConfigKey key) {
    String sub = subKey(key);
    // A key with no default yields an empty string.
    return synchProps().getOrDefault(sub, "");
  }

  private String subKey(ConfigKey key) {
    // Strips the synch key and a dot, so synch.OnSchedule.Cron gives OnSchedule.Cron, which is the
    // form synchProps uses.
    return Strings.CS.removeStart(key.unquoted(), synch.unquoted() + ".");
  }

  boolean getPropertyAsBoolean(ConfigKey key) {
    String sub = property(key);
    // BooleanUtils treats true, yes, on, y and t, in any case, as true; anything else, including
    // an empty default, is false.
    return BooleanUtils.toBoolean(sub);
  }

  CronExpression getPropertyAsCronExpression(ConfigKey key) {
    // Reads the configuration directly instead of through property, so a missing value goes
    // straight to parsing the default.
    String cron = config.get(key).orElse(null);
    if (cron != null && !cron.isEmpty()) {
      try {
        return CronExpression.parse(cron);
      } catch (Exception ex) {
        LOGGER.warn("Could not parse cron " + cron + ", fallback to default.", ex);
      }
    }
    // Reached for a missing, empty or unparsable stored value; if the key has no default, parse
    // receives an empty string.
    return CronExpression.parse(getDefaultValue(key));
  }
}
