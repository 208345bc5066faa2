/*
 * Turns an EmailSetupConfiguration into a JavaMail Session. createSession builds the properties
 * and the authenticator and hands both to Session.getInstance. createProperties starts from a copy
 * of the JVM system properties and adds the host, port, timeouts, encryption and auth flags.
 * getAuthenticator applies the same user-and-password test as the auth flag, so the two stay in
 * step. The configuration is read at each call, so later changes to it affect later sessions.
 */
package ch.veltavan.ivy.email;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.email.EmailConstants.EmailEncryption;
import ch.veltavan.ivy.email.internal.MailSslSocketFactory;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.apache.commons.lang.StringUtils;

public class MailSessionCreator
{
  private final EmailSetupConfiguration config;

  public MailSessionCreator(EmailSetupConfiguration config)
  {
    this.config = config;
  }

  public Session createSession()
  {
    return Session.getInstance(createProperties(), getAuthenticator());
  }

  @SuppressWarnings("deprecation")
  private Properties createProperties()
  {
    // Works on a clone so that mail.* values given as JVM system properties still apply, while the
    // keys set here never change the global system properties.
    Properties mailProperties = (Properties) System.getProperties().clone();
    mailProperties.setProperty(Property.MAIL_HOST, StringUtils.defaultString(config.getSmtpServer()).trim());
    // With a blank or null host nothing else is set: no port, encryption or auth, only the copied
    // system properties.
    if(StringUtils.isEmpty(mailProperties.getProperty(Property.MAIL_HOST)))
    {
      return mailProperties;
    }
    // Written without a check, so an unset port of -1 becomes the string "-1".
    mailProperties.setProperty(Property.MAIL_SMTP_PORT, Integer.toString(config.getSmtpPort()));

    // Blank timeouts are left out, which keeps any value coming from the system properties or
    // JavaMail's own default.
    if (StringUtils.isNotBlank(config.getSmtpConnectionTimeout()))
    {
      mailProperties.setProperty(Property.MAIL_SMTP_CONNECTIONTIMEOUT, config.getSmtpConnectionTimeout());
    }
    if (StringUtils.isNotBlank(config.getSmtpTimeout()))
    {
      mailProperties.setProperty(Property.MAIL_SMTP_TIMEOUT, config.getSmtpTimeout());
    }

    EmailEncryption encryptionMethod = config.getSmtpEncryptionMethod();

    // A null encryption method matches neither branch and is handled like NONE.
    if(encryptionMethod == EmailEncryption.START_TLS)
    {
      mailProperties.setProperty(Property.MAIL_SMTP_STARTTLS_ENABLE, "true");
    }
    if(encryptionMethod == EmailEncryption.SSL)
    {
      mailProperties.setProperty(Property.MAIL_SMTP_SSL_ENABLE, "true");
    }

    // Both encrypted modes use the injected socket factory, and fallback is off so JavaMail does
    // not silently switch to a plain socket.
    if (encryptionMethod == EmailEncryption.SSL || encryptionMethod == EmailEncryption.START_TLS)
    {
      mailProperties.put(Property.MAIL_SMTP_SSL_SOCKET_FACTORY, DiCore.getGlobalInjector().getInstance(MailSslSocketFactory.class));
      mailProperties.setProperty(Property.MAIL_SMTP_SSL_SOCKET_FACTORY_FALLBACK, "false");
    }

    String smtpUser = StringUtils.defaultString(config.getSmtpUser());
    String smtpPassword = StringUtils.defaultString(config.getSmtpPassword());
    // Auth is enabled only when both user and password are non-empty; a user with an empty
    // password sends unauthenticated.
    if (!smtpUser.isEmpty() && !smtpPassword.isEmpty())
    {
      mailProperties.setProperty(Property.MAIL_SMTP_AUTH, "true");
    }

    return mailProperties;
  }

  private Authenticator getAuthenticator()
  {
    String smtpUser = StringUtils.defaultString(config.getSmtpUser());
    String smtpPassword = StringUtils.defaultString(config.getSmtpPassword());

    // Returns null under the same condition that leaves mail.smtp.auth unset, so
    // Session.getInstance gets no authenticator.
    if (smtpUser.isEmpty() || smtpPassword.isEmpty()) {
      return null;
    }

    final PasswordAuthentication passwordAuthentication = new PasswordAuthentication(smtpUser, smtpPassword);

    return new Authenticator()
    {
      @Override
      protected PasswordAuthentication getPasswordAuthentication()
      {
        return passwordAuthentication;
      }
    };
  }

  /**
   * JavaMail session property keys
   */
  private static interface Property
  {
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
