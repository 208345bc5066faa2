/*
 * Read-only view of the SMTP settings a mail client uses, plus a fluent Builder that create()
 * backs with MailClientConfigImpl.BuilderImpl. Getters annotated with @MAttribute are published
 * under the given attribute names, while several, including password, carry none.
 */
package ch.veltavan.ivy.mail.impl;

import com.axonivy.jmx.MAttribute;

import java.util.Map;
import java.util.Properties;

public interface MailClientConfig
{

  @MAttribute(name = "smtpHost")
  String host();

  @MAttribute(name = "smtpPort")
  int port();

  @MAttribute(name = "smtpUser")
  String user();

  String password();

  String passwordProvider();

  Map<String, String> passwordProviderConfig();

  MailEncryption encryption();

  boolean sslUseKey();

  String sslKeyAlias();

  @MAttribute(name = "smtpConnectionTimeout")
  String connectionTimeout();

  @MAttribute(name = "smtpTimeout")
  String timeout();

  @MAttribute(name = "from")
  String from();

  Map<String, String> sessionProperties();

  @MAttribute(name = "maxConcurrentSendings")
  int maxConcurrentSendings();

  boolean enabled();

  /**
   * Copies the string map into a new Properties on every call, so changes to the result never
   * reach the config; a null sessionProperties() makes putAll throw NullPointerException.
   */
  @MAttribute(name = "sessionProperties")
  default Properties getSessionProperties()
  {
    var properties = new Properties();
    properties.putAll(sessionProperties());
    return properties;
  }

  interface Builder
  {
    Builder host(String host);

    Builder port(int port);

    Builder user(String user);

    Builder password(String password);

    Builder passwordProvider(String provider);

    Builder passwordProviderConfig(Map<String, String> config);

    Builder encryption(MailEncryption encryption);

    Builder sslUseKey(boolean useKey);

    Builder sslKeyAlias(String keyAlias);

    Builder connectionTimeout(String connectionTimeout);

    Builder timeout(String timeout);

    Builder from(String from);

    Builder sessionProperties(Map<String, String> sessionProperties);

    Builder maxConcurrentSendings(int maxConcurrentSendings);

    Builder enabled(boolean enabled);

    MailClientConfig toMailClientConfig();

  }

  /**
   * MailClientConfigProvider casts the result to BuilderImpl, so it depends on this concrete type.
   */
  static Builder create()
  {
    return new MailClientConfigImpl.BuilderImpl();
  }

}
