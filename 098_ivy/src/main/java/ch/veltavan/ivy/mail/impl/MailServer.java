/*
 * Sends MIME messages over a given transport and exposes JMX counters for sent mails and errors,
 * plus the current client configuration. start registers the bean and stop unregisters it. send
 * connects only when needed, times each attempt and traces it in a span.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.mail.auth.impl.MailPasswordProvider;
import ch.veltavan.ivy.mail.trace.impl.MailSpan;
import ch.veltavan.ivy.trace.Span;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import jakarta.inject.Singleton;
import jakarta.mail.MessagingException;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

import lombok.SneakyThrows;

/**
 * JMX MBean for the MailServer configuration and status information
 */
@Singleton
@MBean(value = "ivy Engine:name=External Mail Server", description = "Provide information about the external mail server like mails sent, errors, send times.")
public class MailServer {

  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while sending mails to the mail server.");

  @MInclude
  private final OperationExecutionCounter sent = new OperationExecutionCounter("sentMails", "Number of mails sent to the mail server", "mail", "send");


  public void start() {
    MBeans.registerMBeanFor(this);
  }

  public void stop() {
    MBeans.unregisterMBeanFor(this);
  }

  /**
   * Returns the injector-managed singleton, so all callers share the same counters.
   */
  public static MailServer instance() {
    return DiCore.getGlobalInjector().getInstance(MailServer.class);
  }

  @MInclude
  public MailClientConfig getMailServerConfiguration() {
    return MailClientConfigProvider.get();
  }

  @SneakyThrows
  public void send(Transport transport, MailClientConfig config, MimeMessage msg) throws MessagingException {
    var sendTime = sent.start();
    try (var trace = Span.openNoAgent(() -> new MailSpan(transport.getURLName().getProtocol(), config, msg))) {
      try {
        // An already connected transport is reused as is. Otherwise credentials are passed only
        // when the config requires authentication.
        if (!transport.isConnected()) {
          if (((MailClientConfigImpl)config).requiresAuth()) {
            var userName = config.user();
            var password = password(config);
            transport.connect(userName, password);
          } else {
            transport.connect();
          }
        }
        // saveChanges updates the MIME headers before sending. Recipients are taken from the
        // message itself, so To, Cc and Bcc addresses all receive it.
        msg.saveChanges();
        transport.sendMessage(msg, msg.getAllRecipients());
      } catch (MessagingException ex) {
        trace.error(ex);
        errors.increase();
        throw ex;
      } finally {
        sendTime.stop();
      }
    }
  }

  /**
   * A null or empty provider id means the configured plain password is used. Otherwise the named
   * provider computes the password from its own config.
   */
  private String password(MailClientConfig config) {
    var providerId = config.passwordProvider();
    if (providerId == null || providerId.isEmpty()) {
      return config.password();
    }
    var provider = MailPasswordProvider.find(providerId);
    var ctx = new MailPasswordProvider.Context(config.passwordProviderConfig());
    return provider.password(ctx);
  }

}
