/*
 * Builds the effective mail client configuration from the engine's IConfiguration keys under
 * EMail. When the engine runs embedded in the designer, it also fills in a local default host and
 * port before building. get() returns the finished config; the builder() variants return an
 * unbuilt builder so callers can adjust it first.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;

public class MailClientConfigProvider
{

  public static MailClientConfig get()
  {
    var builder = builder();
    if (EngineMode.isEmbeddedInDesigner())
    {
      applyDesignerDefaults(builder);
    }
    return builder.toMailClientConfig();
  }

  private static void applyDesignerDefaults(MailClientConfig.Builder builder)
  {
    // The cast relies on MailClientConfig.create() returning BuilderImpl, whose host and port are
    // readable fields.
    var configBuilder = (MailClientConfigImpl.BuilderImpl) builder;
    if (configBuilder.host == null || configBuilder.host.isBlank())
    {
      builder.host("localhost");
    }
    // Only a port of exactly -1 is replaced, with the port from MailsnagPreferences; any other
    // value, including 0, is kept.
    if (configBuilder.port == -1)
    {
      builder.port(new MailsnagPreferences().getPort());
    }
  }

  public static MailClientConfig.Builder builder(IConfiguration config)
  {
    return MailClientConfig.create()
            .enabled(config.getOrDefault("EMail.Enabled", boolean.class))
            .host(config.getOrDefault("EMail.Server.Host"))
            .port(config.getOrDefault("EMail.Server.Port", int.class))
            .user(config.getOrDefault("EMail.Server.User"))
            .password(config.getOrDefault("EMail.Server.Password"))
            .passwordProvider(config.getOrDefault("EMail.Server.PasswordProvider.Name"))
            .passwordProviderConfig(config.getMap("EMail.Server.PasswordProvider.Config"))
            .encryption(config.getOrDefault("EMail.Server.EncryptionMethod", MailEncryption.class))
            .sslUseKey(config.getOrDefault("EMail.Server.SSL.UseKey", boolean.class))
            .sslKeyAlias(config.getOrDefault("EMail.Server.SSL.KeyAlias"))
            .connectionTimeout("")
            .timeout("")
            .from(config.getOrDefault("EMail.Server.MailAddress"))
            .sessionProperties(config.getMap("EMail.Server.SessionProperties"))
            .maxConcurrentSendings(config.getOrDefault("EMail.Server.MaxConcurrentSendings", int.class))
            ;
  }

  public static MailClientConfig.Builder builder()
  {
    var config = IConfiguration.instance();
    return builder(config);
  }
}
