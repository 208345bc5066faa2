/*
 * Names the configuration keys for the external mail server: enablement, host and port,
 * credentials or a password provider with its config, sender address, extra session properties,
 * send concurrency, encryption and SSL key choice. Interface fields are implicitly public, static
 * and final.
 */
package ch.veltavan.ivy.mail.impl;

public interface MailProperty {

  static final String ENABLED = "EMail.Enabled";
  static final String HOST_NAME = "EMail.Server.Host";
  static final String PORT = "EMail.Server.Port";
  static final String USER = "EMail.Server.User";
  static final String PASSWORD = "EMail.Server.Password";
  static final String PASSWORD_PROVIDER = "EMail.Server.PasswordProvider.Name";
  static final String PASSWORD_PROVIDER_CONFIG = "EMail.Server.PasswordProvider.Config";
  static final String SENDER_ADDRESS = "EMail.Server.MailAddress";

  static final String SESSION_PROPERTIES = "EMail.Server.SessionProperties";
  static final String MAX_CONCURRENT_SENDINGS = "EMail.Server.MaxConcurrentSendings";

  static final String ENCRYPTION_METHOD = "EMail.Server.EncryptionMethod";
  static final String SSL_USE_KEY = "EMail.Server.SSL.UseKey";
  static final String SSL_KEY_ALIAS = "EMail.Server.SSL.KeyAlias";
}
