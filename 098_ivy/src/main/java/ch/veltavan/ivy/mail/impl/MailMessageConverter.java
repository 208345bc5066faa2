/*
 * Builds a MIME message from a MailMessage for the given session. Sender, recipients, reply-to,
 * UTF-8 subject, sent date and headers are copied over. With no attachments the body is set
 * directly; otherwise the body goes into a related multipart whose first part is the content.
 * Address strings are parsed and rebuilt with UTF-8 personal names, and any failure during
 * conversion surfaces as an IllegalArgumentException.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.mail.MailAttachment;
import ch.veltavan.ivy.mail.MailException;
import ch.veltavan.ivy.mail.MailMessage;

import jakarta.activation.DataHandler;
import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Converts a MailMessage to a MimeMessage
 */
public final class MailMessageConverter
{
  private final Session session;
  /**
   * Used when the message has no sender. If this is also null, toMimeMessage sets no From header.
   */
  private final Address defaultFrom;

  public MailMessageConverter(Session session, Address defaultFrom)
  {
    this.session = session;
    this.defaultFrom = defaultFrom;
  }

  public MimeMessage toMimeMessage(MailMessage message)
  {
    var mail = new MimeMessage(session);
    try
    {
      var from = from(message);
      if (from != null)
      {
        mail.setFrom(from);
      }
      mail.addRecipients(Message.RecipientType.TO, toAddress(message.to()));
      mail.addRecipients(Message.RecipientType.CC, toAddress(message.cc()));
      mail.addRecipients(Message.RecipientType.BCC, toAddress(message.bcc()));
      mail.setReplyTo(toAddress(message.replyTo()));
      mail.setSubject(message.subject(), StandardCharsets.UTF_8.name());
      // The date is the moment of conversion, not of the actual send.
      mail.setSentDate(new Date());
      for (Map.Entry<String, String> header : message.headers().entrySet())
      {
        mail.addHeader(header.getKey(), header.getValue());
      }
      List<MailAttachment> attachments = message.attachments();
      if (attachments.isEmpty())
      {
        mail.setContent(message.content(), message.contentType());
      }
      else
      {
        // The content part is added first and the attachments follow it. A related multipart lets
        // inline parts with a Content-ID be referenced from that content.
        var multipart = new MimeMultipart("related");
        var contentPart = new MimeBodyPart();
        contentPart.setContent(message.content(), message.contentType());
        multipart.addBodyPart(contentPart);
        for (MailAttachment dAttachment : attachments)
        {
          MimeBodyPart part = new MimeBodyPart();
          // An attachment of another MailAttachment type throws ClassCastException here, which the
          // catch below turns into IllegalArgumentException.
          var att = (MailAttachmentImpl) dAttachment;
          DataHandler source = att.dataHandler();
          if (source != null)
          {
            part.setDataHandler(source);
            part.setFileName(source.getName());
          }
          var fileName = att.fileName();
          if (fileName != null && !fileName.isEmpty())
          {
            // A non-empty explicit file name replaces the data handler's name set just above.
            part.setFileName(fileName);
          }
          var contentId = att.contentId();
          if (contentId != null && !contentId.isEmpty())
          {
            // Content-ID values need angle brackets, so an id of logo becomes <logo>.
            part.setContentID("<" + att.contentId() + ">");
          }
          part.setDisposition(att.disposition());

          multipart.addBodyPart(part);
        }
        mail.setContent(multipart);
      }
    }
    catch (Exception ex)
    {
      // Every failure is rethrown with its cause kept, including MailException from address
      // parsing, MessagingException and ClassCastException.
      throw new IllegalArgumentException(ex);
    }
    return mail;
  }

  private Address from(MailMessage message)
  {
    var sender = message.from();
    if (sender == null)
    {
      return defaultFrom;
    }
    return toAddress(sender);
  }

  private static InternetAddress[] toAddress(List<String> mails)
  {
    return mails.stream().map(MailMessageConverter::toAddress).toArray(InternetAddress[]::new);
  }

  private static InternetAddress toAddress(String mail)
  {
    try
    {
      var addr = new InternetAddress(mail);
      // Rebuilding the address from its parsed address and personal parts makes the display name
      // encode as UTF-8. A parse failure or encoding failure becomes MailException.
      return new InternetAddress(addr.getAddress(), addr.getPersonal(), StandardCharsets.UTF_8.name());
    }
    catch (AddressException | UnsupportedEncodingException ex)
    {
      throw new MailException(ex);
    }
  }
}
