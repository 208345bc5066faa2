/*
 * Sends and exports MailMessages over Jakarta Mail. Each client lazily creates one Session and one
 * Transport from its config and reuses them, converting every message with MailMessageConverter
 * before writing or sending it. Sending goes through MailServer while holding a permit from a fair
 * semaphore shared by all instances, which caps concurrent sends. Callers must close() the client
 * to close its transport.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.mail.MailException;
import ch.veltavan.ivy.mail.MailMessage;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import jakarta.mail.MessagingException;
import jakarta.mail.NoSuchProviderException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.event.ConnectionListener;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class MailClientImpl implements MailClient
{
  private final MailClientConfig config;
  private Session mailSession;
  private Transport transport;
  private final PrintStream debugStream;
  /**
   * Listeners are attached only when the transport is first created, so listeners added afterwards
   * never reach an existing transport.
   */
  private final List<ConnectionListener> connectionListener = new ArrayList<>();
  /**
   * Sized once from the global configuration when the class loads; reloadSemaphore replaces it.
   */
  private static Semaphore semaphore = createSemaphore(MailClientConfigProvider.get());

  public MailClientImpl(MailClientConfig config, PrintStream debugStream)
  {
    this.config = config;
    this.debugStream = debugStream;
  }

  @Override
  public void send(MailMessage mail)
  {
    sendAndExport(mail, null);
  }

  @Override
  public void export(MailMessage mail, OutputStream os)
  {
    // export ignores the enabled flag and writes the message even when sending is disabled.
    var session = getOrCreateMailSession();
    var mailMessage = new MailMessageConverter(session, defaultFrom()).toMimeMessage(mail);
    try
    {
      mailMessage.writeTo(os);
    }
    catch (Exception ex)
    {
      throw new MailException(ex);
    }
  }

  @Override
  public void sendAndExport(MailMessage mail, OutputStream os)
  {
    // With a disabled config the method returns silently: nothing is sent and nothing is written
    // to os.
    if (!config.enabled())
    {
      return;
    }
    var session = getOrCreateMailSession();
    // defaultFrom runs before the try, so an invalid configured sender surfaces as
    // IllegalStateException rather than MailException.
    var mailMessage = new MailMessageConverter(session, defaultFrom()).toMimeMessage(mail);
    try
    {
      if (os != null)
      {
        mailMessage.writeTo(os);
      }

      // The semaphore is read once into a local, so the permit is released to the same instance it
      // was taken from even if reloadSemaphore swaps the static field during the send.
      var sendSemaphore = semaphore;
      sendSemaphore.acquire();
      try
      {
        // The send runs with the thread context class loader set to the loader of the jakarta.mail
        // classes, for mail code that looks up classes through the context loader.
        new ThreadContextClassLoaderContext(MimeMessage.class.getClassLoader()).executeInContext(() -> {
          MailServer.instance().send(
              getOrCreateTransport(),
              config,
              mailMessage);
        });
      }
      finally
      {
        sendSemaphore.release();
      }
    }
    catch (Exception ex)
    {
      // Failures from writing, from waiting on the semaphore (including InterruptedException) or
      // from sending are wrapped in MailException.
      throw new MailException(ex);
    }
  }

  private Session getOrCreateMailSession()
  {
    if (mailSession == null)
    {
      mailSession = new MailSessionCreator(config).createSession();
      if (debugStream != null)
      {
        mailSession.setDebugOut(debugStream);
        mailSession.setDebug(true);
      }
    }
    return mailSession;
  }

  private Transport getOrCreateTransport()
  {
    if (transport == null)
    {
      try
      {
        transport = getOrCreateMailSession().getTransport();
        connectionListener.forEach(listener -> transport.addConnectionListener(listener));
      }
      catch (NoSuchProviderException ex)
      {
        throw new IllegalStateException(ex);
      }
    }
    return transport;
  }

  @Override
  public void close()
  {
    // Closing affects only the transport; errors while closing are ignored, and the session is
    // kept.
    if (transport != null)
    {
      try
      {
        transport.close();
      }
      catch (MessagingException e)
      {
      }
    }
  }

  public void addConnectionListener(ConnectionListener connectionListener)
  {
    this.connectionListener.add(connectionListener);
  }

  private InternetAddress defaultFrom()
  {
    var from = config.from();
    if (from == null || from.isEmpty())
    {
      return null;
    }
    try
    {
      return new InternetAddress(from);
    }
    catch (AddressException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private static Semaphore createSemaphore(MailClientConfig config)
  {
    return new Semaphore(config.maxConcurrentSendings(), true);
  }

  /**
   * Replaces the semaphore for all instances, sized by this client's maxConcurrentSendings; sends
   * already waiting or running keep using the old one.
   */
  public void reloadSemaphore()
  {
    MailClientImpl.semaphore = createSemaphore(config);
  }

  public static MailClient newMailClient(PrintStream debugStream)
  {
    return newMailClient(MailClientConfigProvider.get(), debugStream);
  }

  public static MailClient newMailClient(MailClientConfig config, PrintStream debugStream)
  {
    return new MailClientImpl(config, debugStream);
  }

  public static MailClient create(MailClientConfig config)
  {
    return new MailClientImpl(config, null);
  }

}
