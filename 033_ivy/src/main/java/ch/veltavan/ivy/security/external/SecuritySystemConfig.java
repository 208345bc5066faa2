package ch.veltavan.ivy.security.external;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.configuration.restricted.IConfigBinder;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.synch.config.UserSynchConfig;

/**
 * The configuration of a security system, below <code>SecuritySystems.&lt;name&gt;</code>: its
 * identity provider and its user synchronisation.
 */
public class SecuritySystemConfig {

  private static final ConfigKey SECURITY_SYSTEMS = ConfigKey.create("SecuritySystems");

  private final String name;
  private final ConfigKey prefix;
  private final IdpConfig identity;
  private final UserSynchConfig userSynch;

  /**
   * @param securityContextName the name of the security system
   * @param configurator the description of the identity provider's configuration, for its defaults
   */
  public SecuritySystemConfig(String securityContextName, Configurator configurator) {
    this.name = securityContextName;
    this.prefix = prefix(securityContextName);
    this.identity = new IdpConfig(securityContextName, prefix, configurator);
    this.userSynch = new UserSynchConfig(prefix);
  }

  /**
   * @param securityContextName the name of a security system
   * @return the key below which the security system is configured
   */
  public static ConfigKey prefix(String securityContextName) {
    return SECURITY_SYSTEMS.append(securityContextName);
  }

  /**
   * @return the name of the security system
   */
  public String name() {
    return name;
  }

  /**
   * @return the key below which this security system is configured
   */
  public ConfigKey prefix() {
    return prefix;
  }

  /**
   * @return the configuration of the identity provider
   */
  public IdpConfig identity() {
    return identity;
  }

  /**
   * @return the configuration of the user synchronisation
   */
  public UserSynchConfig userSynch() {
    return userSynch;
  }

  /**
   * @param key a key relative to this security system, e.g. <code>IdentityProvider.Name</code>
   * @return a binder that tells of changes of the key's value
   */
  public IConfigBinder listen(String key) {
    return IConfiguration.instance().listen(absolute(key));
  }

  /**
   * @param key a key relative to this security system, e.g. <code>UserSynch.OnSchedule.Cron</code>
   * @return a binder that hands the key's value over, now and on each change
   */
  public IConfigBinder bind(String key) {
    return IConfiguration.instance().bind(absolute(key));
  }

  /**
   * @param bindHandle the handle of a binding made by {@link #listen(String)} or
   *        {@link #bind(String)}
   */
  public void unbind(IConfigBindHandle bindHandle) {
    IConfiguration.instance().unbind(bindHandle);
  }

  private String absolute(String key) {
    return prefix.unquoted() + "." + key;
  }
}
