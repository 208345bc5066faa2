/*
 * Parses a recipient string into message recipients of a given type. ';' is normalized to ','
 * before validation and parsing. The CommonFormats.EMAIL check is advisory: a failing address is
 * only logged as a warning. Only an AddressException from parsing aborts; it is logged with both
 * the original and the normalized text and then rethrown to the caller.
 */
package ch.veltavan.ivy.email.internal;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.log.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("restriction")
public class MailRecipientUtil
{
  private MailRecipientUtil()
  {
    //to prevent instantiation
  }

  /**
   * Sets the recipients of the given type on the message. Addresses may be
   * separated by ';' or ','. Addresses that are not RFC conform are logged
   * as warning but still set.
   * @param msg
   * @param type
   * @param recepient
   * @param fRuntimeLogger
   * @throws MessagingException
   */
  public static void addRecepient(Message msg, Message.RecipientType type, String recepient, Logger fRuntimeLogger) throws MessagingException
  {
    // A null or blank recipient string leaves the message's recipients of this type untouched and
    // logs nothing.
    if (!StringUtils.isBlank(recepient))
    {
      // Declared outside the try so the catch block can log the normalized text.
      String recepientField = "";
      try
      {
        //correct invalid separator
        recepientField = recepient.replace(';', ',');
        if (!StringUtils.isBlank(recepientField) && !isValidEmails(recepientField))
        {
          fRuntimeLogger.warn(
                                  new StringBuilder("The following email address in field ")
                                              .append(type.toString())
                                              .append(" is not RFC standard")
                                              .append(" (it may cause sending problems): ")
                                              .append(recepientField)
                                              .toString());
        }
        msg.setRecipients(type, InternetAddress.parse(recepientField,false));
      }
      catch (AddressException exEmail)
      {
        fRuntimeLogger.error(
                                 new StringBuilder("The following email address field cannot be set as ")
                                             .append(type.toString()).append(": ")
                                             .append(recepient).append(" -> IvyScript exec resulted: ")
                                             .append(recepientField).toString(), exEmail);
        throw exEmail;
      }
    }
  }

  private static boolean isValidEmails(String emails)
  {
    if (emails == null)
    {
      return false;
    }
    String mailConv = emails.replace(';', ',');
    String[] multiMails = mailConv.split(",");
    for (String oneMail : multiMails)
    {
      if (!CommonFormats.EMAIL.test(oneMail.trim()))
      {
        return false;
      }
    }
    return true;
  }
}
