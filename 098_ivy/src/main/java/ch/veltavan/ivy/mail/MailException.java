package ch.veltavan.ivy.mail;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.SendFailedException;
import jakarta.mail.internet.AddressException;

import java.io.UnsupportedEncodingException;

import org.eclipse.angus.mail.util.MailConnectException;

/**
 * An exception that is thrown when errors regarding mail are faced.
 */
@PublicAPI
public class MailException extends IvyRuntimeException
{
  /**
   * @param rootCause - that is wrapped by this
   */
  public MailException(Exception rootCause)
  {
    // The message is the cause's toString, so it carries the cause's class name as well as its
    // text.
    super(rootCause.toString(), rootCause);
  }

  /**
   * @return <code>true</code> if there was a problem with the connection to the mail server
   */
  @PublicAPI
  public boolean connectionProblem()
  {
    // These problem checks look only at the direct cause, never further down the chain.
    return getCause() instanceof MailConnectException;
  }

  /**
   * @return <code>true</code> if there was a problem with the authentication on the mail server
   */
  @PublicAPI
  public boolean authenticationProblem()
  {
    return getCause() instanceof AuthenticationFailedException;
  }

  /**
   * @return <code>true</code> if there was a problem with e-mail addresses
   */
  @PublicAPI
  public boolean addressProblem()
  {
    // UnsupportedEncodingException counts as an address problem because InternetAddress raises it
    // when a personal name cannot be encoded.
    return getCause() instanceof AddressException || getCause() instanceof UnsupportedEncodingException;
  }

  /**
   * @return <code>true</code> if there was a problem on sending a mail message
   */
  @PublicAPI
  public boolean sendingProblem()
  {
    return getCause() instanceof SendFailedException;
  }
}
