/*
 * Sends MIME messages through JavaMail and exposes send counts, error counts, send times and the
 * engine's mail client configuration as a JMX bean. Calling start registers the bean and calling
 * stop unregisters it. Both send variants time every attempt and count each messaging failure
 * before rethrowing it. The singleton is also reachable statically through the global injector.
 */
package ch.veltavan.ivy.mail.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.mail.MailClientConfig;
import ch.veltavan.ivy.mail.MailClientConfigProvider;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import javax.inject.Singleton;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;

@Singleton
@MBean(value="ivy Engine:name=External Mail Server",
description="Provide information about the external mail server like mails sent, errors, send times.")
public class ExternalMailServer
{
  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while sending mails to the mail server.");
  @MInclude
  private final OperationExecutionCounter sent = new OperationExecutionCounter("sentMails", "Number of mails sent to the mail server", "mail", "send");

  public void start()
  {
    MBeans.registerMBeanFor(this);
  }

  public void stop()
  {
    MBeans.unregisterMBeanFor(this);
  }

  public static ExternalMailServer instance()
  {
    return (ExternalMailServer)DiCore.getGlobalInjector().getInstance(ExternalMailServer.class);
  }

  @MInclude
  public MailClientConfig getMailServerConfiguration()
  {
    return MailClientConfigProvider.forEngine();
  }

  public void send(MimeMessage msg) throws MessagingException
  {
    // The watch stops in the finally block, so failed sends are timed as well; only messaging
    // exceptions add to the error counter.
    OperationExecutionCounter.StopWatch watch = sent.start();
    try
    {
      Transport.send(msg);
    }
    catch (MessagingException ex)
    {
      this.errors.increase();
      throw ex;
    }
    finally
    {
      watch.stop();
    }    
  }

  public void send(Transport transport, MailClientConfig config, MimeMessage msg) throws MessagingException
  {
    OperationExecutionCounter.StopWatch watch = this.sent.start();
    try
    {
      // An already connected transport is reused. User and password are passed only when both are
      // non-empty; otherwise the no-argument connect is used.
      if (!transport.isConnected())
      {
        String user = config.user();
        String password = config.password();
        if ((StringUtils.isNotEmpty(user)) && (StringUtils.isNotEmpty(password)))
        {
          transport.connect(user, password);
        }
        else
        {
          transport.connect();
        }
      }
      // Transport.sendMessage does not call saveChanges the way Transport.send does, so headers
      // are updated here first.
      msg.saveChanges();
      // The message goes to all of its recipients. The transport is not closed here, so the caller
      // keeps ownership of the connection.
      transport.sendMessage(msg, msg.getAllRecipients());
    }
    catch (MessagingException ex)
    {
      this.errors.increase();
      throw ex;
    }
    finally
    {
      watch.stop();
    }
  }
}
