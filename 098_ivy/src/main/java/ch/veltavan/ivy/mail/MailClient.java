package ch.veltavan.ivy.mail;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.mail.impl.MailClientConfigProvider;
import ch.veltavan.ivy.mail.impl.MailClientImpl;
import ch.veltavan.ivy.mail.impl.MailEncryption;

import java.io.OutputStream;

/**
 * A parameterised client configuration to send e-mails.<p>
 *
 * Must be closed by caller
 *
 */
@PublicAPI
public interface MailClient extends AutoCloseable
{

  /**
   * Will send the mail immediate using this client configuration.
   *
   * @param mail - to send
   */
  @PublicAPI
  void send(MailMessage mail);

  /**
   * will extract the mail into a stream instead of sending. You have to take care about closing
   * this stream if it should be closed!
   *
   * @param mail - message to extract into stream
   * @param stream - to write result to
   */
  @PublicAPI
  void export(MailMessage mail, OutputStream stream);

  /**
   * Will extract the mail into a stream and send it using this client configuration.<p>
   *
   * You have to take care about closing this stream if it should be closed!
   *
   * @param mail - message to send and extract
   * @param stream - to write result to
   */
  @PublicAPI
  void sendAndExport(MailMessage mail, OutputStream stream);

  /**
   * Fabric for a new mail client.
   * The mail client uses the configured mail settings.
   *
   * @return a new parameterised MailClient
   */
  @PublicAPI
  static MailClient create()
  {
    // Reads the current configuration on every call, with designer defaults for host and port when
    // running inside the designer. The returned client keeps its session and transport until
    // closed.
    return MailClientImpl.create(MailClientConfigProvider.get());
  }

  /**
   * A new mail client with the given settings (e.g. the designer's test mail).
   *
   * @param config settings to use
   * @return a new parameterised MailClient
   */
  static MailClient newMailClient(MailClientConfig config)
  {
    return MailClientImpl.create(ch.veltavan.ivy.mail.impl.MailClientConfig.create()
            .host(config.host()).port(config.port()).user(config.user()).password(config.password())
            .encryption(config.encryption() == null ? null : MailEncryption.valueOf(config.encryption().name()))
            .sslUseKey(config.sslUseKey()).sslKeyAlias(config.sslKeyAlias())
            .connectionTimeout(config.connectionTimeout()).timeout(config.timeout()).from(config.from())
            .sessionProperties(config.sessionProperties()).maxConcurrentSendings(config.maxConcurrentSendings())
            .toMailClientConfig());
  }

}
