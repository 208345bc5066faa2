package ch.veltavan.ivy.mail;

import ch.veltavan.ivy.mail.MailConstants.EmailEncryption;

import com.axonivy.jmx.MAttribute;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * SMTP SERVER
 */
public record MailClientConfig(
    String host,
    int port,
    String user,
    String password,
    EmailEncryption encryption,
    boolean sslUseKey,
    String sslKeyAlias,
    String connectionTimeout,
    String timeout,
    String from,
    Map<String, String> sessionProperties,
    int maxConcurrentSendings) {

  /**
   * @return smtp host/server
   */
  @MAttribute(name = "smtpHost")
  @Override
  public String host() {
    return host;
  }

  /**
   * @return smtp port
   */
  @MAttribute(name = "smtpPort")
  @Override
  public int port() {
    return port;
  }

  /**
   * @return smtp user name
   */
  @MAttribute(name = "smtpUser")
  @Override
  public String user() {
    return user;
  }

  /**
   * @return The socket connection timeout value in milliseconds. This timeout is implemented by java.net.Socket.
   *         Default is infinite timeout.
   * @see MailClientConfig.Builder#connectionTimeout(String)
   */
  @MAttribute(name = "smtpConnectionTimeout")
  @Override
  public String connectionTimeout() {
    return connectionTimeout;
  }

  /**
   * @return The socket read (SO_TIMEOUT) timeout value in milliseconds. This timeout is implemented by
   *         java.net.Socket. Default is infinite timeout.
   * @see MailClientConfig.Builder#timeout(String)
   */
  @MAttribute(name = "smtpTimeout")
  @Override
  public String timeout() {
    return timeout;
  }

  /**
   * @return The FromAddress configuration
   */
  @MAttribute(name = "from")
  @Override
  public String from() {
    return from;
  }

  /**
   * @return Custom SessionProperties. These properties are added to the generated mail session properties.
   */
  @MAttribute(name = "sessionProperties")
  public Properties getSessionProperties() {
    // Builds a new Properties on every call, so callers can add entries without touching the
    // record's map. Properties is a Hashtable, so a null key or value in the map throws
    // NullPointerException.
    Properties properties = new Properties();
    properties.putAll(sessionProperties);
    return properties;
  }

  /**
   * @return The maximum number of concurrent mail-threads which can send emails.
   */
  @MAttribute(name = "maxConcurrentSendings")
  @Override
  public int maxConcurrentSendings() {
    return maxConcurrentSendings;
  }

  /**
   * Unset builder fields keep Java defaults: port 0, maxConcurrentSendings 0, encryption null.
   */
  public static Builder create() {
    return new Builder();
  }

  public static class Builder {
    /**
     * host and port are package-private so MailClientConfigProvider can inspect them before
     * building and apply designer defaults.
     */
    String host;
    int port;
    private String user;
    private String password;
    private EmailEncryption encryption;
    private boolean sslUseKey;
    private String sslKeyAlias;
    /**
     * Kept as strings. A blank value means MailSessionCreator writes no timeout property, so the
     * default infinite timeout stays.
     */
    private String connectionTimeout;
    private String timeout;
    private String from;
    /**
     * Defaults to an empty map so getSessionProperties and MailSessionCreator can iterate without
     * a null check when the setter is never called.
     */
    private Map<String, String> sessionProperties = Map.of();
    private int maxConcurrentSendings;

    public Builder host(String host) {
      this.host = host;
      return this;
    }

    public Builder port(int port) {
      this.port = port;
      return this;
    }

    public Builder user(String user) {
      this.user = user;
      return this;
    }

    public Builder password(String password) {
      this.password = password;
      return this;
    }

    public Builder encryption(EmailEncryption encryption) {
      this.encryption = encryption;
      return this;
    }

    public Builder sslUseKey(boolean sslUseKey) {
      this.sslUseKey = sslUseKey;
      return this;
    }

    public Builder sslKeyAlias(String sslKeyAlias) {
      this.sslKeyAlias = sslKeyAlias;
      return this;
    }

    /**
     * @param connectionTimeout - 'mail.smtp.connectiontimeout'
     *          default is infinite timeout
     */
    public Builder connectionTimeout(String connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
      return this;
    }

    /**
     * @param timeout - 'mail.smtp.timeout'<br/>
     *          default is infinite timeout
     */
    public Builder timeout(String timeout) {
      this.timeout = timeout;
      return this;
    }

    /**
     * @param from config "EMail.Server.MailAddress"
     */
    public Builder from(String from) {
      this.from = from;
      return this;
    }

    /**
     * @param sessionProperties - config "EMail.Server.SessionProperties"
     */
    public Builder sessionProperties(Map<String, String> sessionProperties) {
      this.sessionProperties = sessionProperties;
      return this;
    }

    public Builder maxConcurrentSendings(int maxConcurrentSendings) {
      this.maxConcurrentSendings = maxConcurrentSendings;
      return this;
    }

    public MailClientConfig toMailClientConfig() {
      // Only the host is trimmed, e.g. "  smtp  " becomes "smtp". StringUtils.trim keeps null as
      // null. All other values pass through unchanged.
      return new MailClientConfig(StringUtils.trim(this.host), this.port, this.user, this.password,
          this.encryption, this.sslUseKey, this.sslKeyAlias, connectionTimeout, timeout, from, sessionProperties, maxConcurrentSendings);
    }

  }

}
