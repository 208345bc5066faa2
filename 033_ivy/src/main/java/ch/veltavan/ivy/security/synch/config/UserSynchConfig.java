/*
 * Reads and writes user-synchronization settings kept in an IConfiguration under the security
 * system key plus "UserSynch", and falls back to the defaults from UserSynchDefaults. A read uses
 * the stored value if there is one and the default otherwise. A write stores a value only when it
 * differs from the default, and otherwise removes the key, so only overrides are kept. OnSchedule
 * shares this instance through the package-private accessors.
 */
package ch.veltavan.ivy.security.synch.config;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.log.Logger;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Strings;

public class UserSynchConfig
{
  private final static Logger LOGGER = Logger.getLogger(UserSynchConfig.class);

  final ConfigKey synch;
  private IConfiguration config;

  public UserSynchConfig(ConfigKey secSystem)
  {
    this.synch = secSystem.append("UserSynch");
    this.config = IConfiguration.instance();
  }

  public void setConfig(IConfiguration config)
  {
    this.config = config;
  }

  /**
   * Names come back relative to the synch key, e.g. map key "X" with entry "a" gives "X.a", so
   * they can be passed to setProperty(String, Object).
   */
  public Set<String> propNames(String mapKey)
  {
    return config
            .getMap(getConfigKey(mapKey).unquoted()).keySet().stream()
            .map(name -> mapKey+"."+name)
            .collect(Collectors.toSet());
  }

  public boolean onLogin()
  {
    return getPropertyAsBoolean(synch.append("OnLogin"));
  }

  public void onLogin(boolean onLogin)
  {
    setProperty(synch.append("OnLogin"), onLogin);
  }

  public OnSchedule onSchedule()
  {
    return new OnSchedule(this);
  }

  private String property(ConfigKey key)
  {
    return getPropertyValue(key).orElseGet(() -> getDefaultValue(key));
  }

  private Optional<String> getPropertyValue(ConfigKey key)
  {
    return config.get(key);
  }

  /**
   * The map is rebuilt on every call. Collectors.toMap throws IllegalStateException if two
   * reference keys become equal once the prefix is removed.
   */
  private Map<String, String> synchProps()
  {
    return UserSynchDefaults.CONFIGS.entrySet().stream()
            .collect(Collectors.toMap(e -> removePrefix(e.getKey()), Map.Entry::getValue));
  }

  private String removePrefix(String key)
  {
    String prefix = "UserSynch.";
    if (key.startsWith(prefix))
    {
      return key.substring(prefix.length());
    }
    return key;
  }

  private ConfigKey getConfigKey(String name)
  {
    return synch.append(name);
  }

  void setProperty(String name, Object value)
  {
    setProperty(getConfigKey(name), value);
  }

  void setProperty(ConfigKey key, Object value)
  {
    var defaultValue = getDefaultValue(key);
    // The comparison is on text, e.g. onLogin(false) with default "false" removes the key instead
    // of storing it. A null value throws here.
    if (Objects.equals(value.toString(), defaultValue))
    {
      config.remove(key);
      return;
    }
    config.set(key, value);
  }

  /**
   * A key with no reference entry gets "".
   */
  String getDefaultValue(ConfigKey key)
  {
    var sub = subKey(key);
    return synchProps().getOrDefault(sub, "");
  }

  private String subKey(ConfigKey key)
  {
    // E.g. synch "S.UserSynch" and key "S.UserSynch.OnSchedule.Cron" give "OnSchedule.Cron", the
    // form synchProps uses.
    return Strings.CS.removeStart(key.unquoted(), synch.unquoted() + ".");
  }

  boolean getPropertyAsBoolean(ConfigKey key)
  {
    var sub = property(key);
    // BooleanUtils maps "true", "yes" and "on" (any case) to true, and all other text, ""
    // included, to false.
    return BooleanUtils.toBoolean(sub);
  }

  CronExpression getPropertyAsCronExpression(ConfigKey key)
  {
    // Unlike property(), an empty stored value counts as absent. Text that will not parse is
    // logged and the default is used.
    String cron = config.get(key).orElse(null);
    if (cron != null && !cron.isEmpty())
    {
      try
      {
        return CronExpression.parse(cron);
      }
      catch (Exception ex)
      {
        LOGGER.warn("Could not parse cron " + cron + ", fallback to default.", ex);
      }
    }
    return CronExpression.parse(getDefaultValue(key));
  }

}
