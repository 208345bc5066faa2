/*
 * Sends MIME messages over a mail transport, timing each attempt inside a tracing span, and
 * publishes the sent-mail and error counters plus the current client configuration as a JMX MBean
 * that start registers and stop unregisters.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.mail.trace.impl.MailSpan;
import ch.veltavan.ivy.trace.Span;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import javax.inject.Singleton;
import jakarta.mail.MessagingException;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;

@Singleton
@MBean(value = "ivy Engine:name=External Mail Server",
description = "Provide information about the external mail server like mails sent, errors, send times.")
public class ExternalMailServer {

  @MInclude
  private final EventCounter errors =
          new EventCounter("errors", "Number of errors while sending mails to the mail server.");

  @MInclude
  private final OperationExecutionCounter sent =
          new OperationExecutionCounter("sentMails", "Number of mails sent to the mail server", "mail", "send");

  public void start() {
    MBeans.registerMBeanFor(this);
  }
  
  public void stop() {
    MBeans.unregisterMBeanFor(this);
  }
  
  public static ExternalMailServer instance() {
    return DiCore.getGlobalInjector().getInstance(ExternalMailServer.class);
  }

  @MInclude
  public MailClientConfig getMailServerConfiguration() {
    return MailClientConfigProvider.get();
  }

  public void send(Transport transport, MailClientConfig config, MimeMessage msg) throws MessagingException {
    // The timer starts before connecting, so connect time counts as send time; the finally block
    // stops it on success and failure alike.
    var watch = sent.start();
    try (var span = Span.openNoAgent(() -> new MailSpan(
                    transport.getURLName().getProtocol(), config, msg))) {
      try {
        // A transport the caller already connected is reused as is.
        if (!transport.isConnected()) {
          var user = config.user();
          var password = config.password();
          // Credentials are passed only when both are non-empty; otherwise the no-argument connect
          // is used.
          if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
            transport.connect(user, password);
          } else {
            transport.connect();
          }
        }

        // Updates the message headers before sending.
        msg.saveChanges();
        transport.sendMessage(msg, msg.getAllRecipients());

      } catch (MessagingException ex) {
        // The failure is recorded on the span and error counter, then rethrown unchanged.
        span.error(ex);
        errors.increase();
        throw ex;
      } finally {
        watch.stop();
      }
    }
  }

}
