/*
 * Immutable record holding one mail client configuration, filled by the mutable BuilderImpl and
 * produced by toMailClientConfig. The builder starts from defaults, which each setter overwrites:
 * empty maps, sending enabled, and zero port and concurrency. The record adds requiresAuth to
 * decide whether a login is needed.
 */
package ch.veltavan.ivy.mail.impl;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public record MailClientConfigImpl(String host,
        int port,
        String user,
        String password,
        String passwordProvider,
        Map<String, String> passwordProviderConfig,
        MailEncryption encryption,
        boolean sslUseKey,
        String sslKeyAlias,
        String connectionTimeout,
        String timeout,
        String from,
        Map<String, String> sessionProperties,
        int maxConcurrentSendings,
        boolean enabled) implements MailClientConfig
{

  public static class BuilderImpl implements Builder
  {

    /**
     * host and port are public so that MailClientConfigProvider can read them before building and
     * apply designer defaults.
     */
    public String host;
    public int port;
    private String user;
    private String password;
    private String passwordProvider;
    /**
     * Starts as an empty map rather than null, so a config built without this setter still holds a
     * map.
     */
    private Map<String, String> passwordProviderConfig = Map.of();
    private MailEncryption encryption;
    private boolean sslUseKey;
    private String sslKeyAlias;
    private String connectionTimeout;
    private String timeout;
    private String from;
    /**
     * Empty by default so getSessionProperties can copy it without a NullPointerException, unless
     * a caller explicitly sets null.
     */
    private Map<String, String> sessionProperties = Map.of();
    /**
     * Stays 0 unless set; MailClientImpl uses this value as the permit count of its send
     * semaphore.
     */
    private int maxConcurrentSendings;
    /**
     * Sending stays on unless configured off; MailClientImpl skips sending when this is false.
     */
    private boolean enabled = true;

    @Override
    public BuilderImpl host(String host)
    {
      this.host = host;
      return this;
    }

    @Override
    public BuilderImpl port(int port)
    {
      this.port = port;
      return this;
    }

    @Override
    public BuilderImpl user(String user)
    {
      this.user = user;
      return this;
    }

    @Override
    public BuilderImpl password(String password)
    {
      this.password = password;
      return this;
    }

    @Override
    public BuilderImpl passwordProvider(String passwordProvider)
    {
      this.passwordProvider = passwordProvider;
      return this;
    }

    @Override
    public BuilderImpl passwordProviderConfig(Map<String, String> passwordProviderConfig)
    {
      this.passwordProviderConfig = passwordProviderConfig;
      return this;
    }

    @Override
    public BuilderImpl encryption(MailEncryption encryption)
    {
      this.encryption = encryption;
      return this;
    }

    @Override
    public BuilderImpl sslUseKey(boolean sslUseKey)
    {
      this.sslUseKey = sslUseKey;
      return this;
    }

    @Override
    public BuilderImpl sslKeyAlias(String sslKeyAlias)
    {
      this.sslKeyAlias = sslKeyAlias;
      return this;
    }

    @Override
    public BuilderImpl connectionTimeout(String connectionTimeout)
    {
      this.connectionTimeout = connectionTimeout;
      return this;
    }

    @Override
    public BuilderImpl timeout(String timeout)
    {
      this.timeout = timeout;
      return this;
    }

    @Override
    public BuilderImpl from(String from)
    {
      this.from = from;
      return this;
    }

    @Override
    public BuilderImpl sessionProperties(Map<String, String> sessionProperties)
    {
      this.sessionProperties = sessionProperties;
      return this;
    }

    @Override
    public BuilderImpl maxConcurrentSendings(int maxConcurrentSendings)
    {
      this.maxConcurrentSendings = maxConcurrentSendings;
      return this;
    }

    @Override
    public Builder enabled(boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    @Override
    public MailClientConfig toMailClientConfig()
    {
      // Only host is normalised. StringUtils.trim strips surrounding whitespace and keeps null as
      // null, so "  localhost " becomes "localhost"; every other value is stored exactly as set.
      return new MailClientConfigImpl(
              StringUtils.trim(host),
              port,
              user,
              password,
              passwordProvider,
              passwordProviderConfig,
              encryption,
              sslUseKey,
              sslKeyAlias,
              connectionTimeout,
              timeout,
              from,
              sessionProperties,
              maxConcurrentSendings,
              enabled
      );
    }
  }

  /**
   * Authentication is needed only when a user is set and there is a source for the secret: either
   * a non-empty password or a named password provider. For example, user "mailer" with no password
   * but provider "prov" gives true, while an empty or null user gives false whatever the password.
   */
  public boolean requiresAuth()
  {
    if (user == null || user.isEmpty())
    {
      return false;
    }

    return (password != null && !password.isEmpty())
            || (passwordProvider != null && !passwordProvider.isEmpty());
  }
}
