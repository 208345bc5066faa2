/*
 * Turns a MailClientConfig into a javax.mail Session by translating its fields into session
 * properties. Each createSession call builds fresh properties, with a new SSL socket factory when
 * encryption is on, and gets a new Session from Session.getInstance rather than a shared default
 * session.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.ivy.mail.MailConstants.EmailEncryption;
import ch.veltavan.ivy.ssl.restricted.IvySslSocketFactory;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;
import ch.veltavan.ivy.ssl.restricted.SslConfig;

import java.util.Map;
import java.util.Properties;

import javax.mail.Session;

import org.apache.commons.lang3.StringUtils;

class MailSessionCreator {

  private final MailClientConfig config;

  MailSessionCreator(MailClientConfig config) {
    this.config = config;
  }

  Session createSession() {
    return Session.getInstance(createProperties());
  }

  private Properties createProperties() {
    Properties properties = new Properties();
    // Properties rejects null values, so the config must carry a non-null host, or this throws
    // NullPointerException.
    properties.setProperty(Property.MAIL_HOST, config.host());
    properties.setProperty(Property.MAIL_SMTP_PORT, Integer.toString(config.port()));

    // Null, empty or blank timeouts are left out, so the javax.mail defaults apply;
    // builder(IConfiguration) always passes empty strings here.
    if (StringUtils.isNotBlank(config.connectionTimeout())) {
      properties.setProperty(Property.MAIL_SMTP_CONNECTIONTIMEOUT, config.connectionTimeout());
    }
    if (StringUtils.isNotBlank(config.timeout())) {
      properties.setProperty(Property.MAIL_SMTP_TIMEOUT, config.timeout());
    }

    var encryptionMethod = config.encryption();
    if (encryptionMethod == EmailEncryption.START_TLS) {
      properties.setProperty(Property.MAIL_SMTP_STARTTLS_ENABLE, "true");
    }
    if (encryptionMethod == EmailEncryption.SSL) {
      properties.setProperty(Property.MAIL_SMTP_SSL_ENABLE, "true");
    }
    // Both encrypted modes use the same configured socket factory. Turning fallback off means a
    // failing factory is not replaced by a plain socket.
    if (encryptionMethod == EmailEncryption.SSL || encryptionMethod == EmailEncryption.START_TLS) {
      properties.put(Property.MAIL_SMTP_SSL_SOCKET_FACTORY, createSSLSocketFactory());
      properties.setProperty(Property.MAIL_SMTP_SSL_SOCKET_FACTORY_FALLBACK, "false");
    }
    // Authentication is enabled only when both user and password are non-empty.
    if (StringUtils.isNotEmpty(config.user()) && StringUtils.isNotEmpty(config.password())) {
      properties.setProperty(Property.MAIL_SMTP_AUTH, "true");
    }
    // Session properties are applied last and override anything computed above; for example, a
    // "mail.smtp.port" entry of "2525" replaces the configured port.
    for (Map.Entry<String, String> entry : config.sessionProperties().entrySet()) {
      properties.setProperty(entry.getKey(), entry.getValue());
    }
    return properties;
  }

  private IvySslSocketFactory createSSLSocketFactory() {
    boolean useKey = config.sslUseKey();
    String keyAlias = config.sslKeyAlias();
    return new IvySslSocketFactory(new SslConfig(useKey, keyAlias, SslClientSettings.instance()));
  }

  private interface Property {
    String MAIL_SMTP_SSL_ENABLE = "mail.smtp.ssl.enable";
    String MAIL_SMTP_STARTTLS_ENABLE = "mail.smtp.starttls.enable";
    String MAIL_SMTP_AUTH = "mail.smtp.auth";
    String MAIL_HOST = "mail.host";
    String MAIL_SMTP_PORT = "mail.smtp.port";
    String MAIL_SMTP_CONNECTIONTIMEOUT = "mail.smtp.connectiontimeout";
    String MAIL_SMTP_TIMEOUT = "mail.smtp.timeout";
    String MAIL_SMTP_SSL_SOCKET_FACTORY = "mail.smtp.ssl.socketFactory";
    String MAIL_SMTP_SSL_SOCKET_FACTORY_FALLBACK = "mail.smtp.ssl.socketFactory.fallback";
  }

}
