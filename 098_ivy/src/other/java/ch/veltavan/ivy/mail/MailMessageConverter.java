/*
 * Converts a MailMessage into a MimeMessage bound to the given session. The sender falls back to
 * defaultFrom when the message has none. Without attachments the content becomes the single body.
 * Otherwise a related multipart holds the text part first and then one part per attachment. Any
 * exception is wrapped in IllegalArgumentException.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.ivy.mail.impl.AttachmentImpl;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;

final class MailMessageConverter {

  private final Session session;
  private final Address defaultFrom;

  MailMessageConverter(Session session, Address defaultFrom) {
    this.session = session;
    this.defaultFrom = defaultFrom;
  }

  MimeMessage toMimeMessage(MailMessage message) {
    MimeMessage mimeMessage = new MimeMessage(session);

    try {
      Address from = from(message);
      if (from != null) {
        mimeMessage.setFrom(from);
      }
      mimeMessage.addRecipients(RecipientType.TO, message.to().toArray(Address[]::new));
      mimeMessage.addRecipients(RecipientType.CC, message.cc().toArray(Address[]::new));
      mimeMessage.addRecipients(RecipientType.BCC, message.bcc().toArray(Address[]::new));
      mimeMessage.setReplyTo(message.replyTo().toArray(Address[]::new));
      mimeMessage.setSubject(message.subject(), StandardCharsets.UTF_8.name());
      // The sent date is the time of conversion, not of actual sending.
      mimeMessage.setSentDate(new Date());

      var attachments = message.attachments();
      if (!attachments.isEmpty()) {
        // The "related" subtype lets the text part refer to inline parts by their content ID.
        var mimeMultipart = new MimeMultipart("related");

        // Text part
        var mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(message.content(), message.contentType());
        mimeMultipart.addBodyPart(mimeBodyPart);

        // Attachments
        for (var item : attachments) {
          var attachmentBodyPart = new MimeBodyPart();
          // Every attachment must be an AttachmentImpl; any other type fails the cast, and the
          // catch below rewraps that failure.
          AttachmentImpl attachment = (AttachmentImpl) item;
          final var dataHandler = attachment.dataHandler();
          if (dataHandler != null) {
            attachmentBodyPart.setDataHandler(attachment.dataHandler());
          }
          var filename = attachment.fileName();
          if (StringUtils.isNotEmpty(filename)) {
            attachmentBodyPart.setFileName(filename);
          }
          var contentId = attachment.contentId();
          if (StringUtils.isNotEmpty(contentId)) {
            // A content ID of "logo" is written as "<logo>", which an HTML body then references as
            // "cid:logo".
            attachmentBodyPart.setContentID("<" + attachment.contentId() + ">");
          }
          // The disposition comes from the builder, "attachment" by default or "inline" after
          // dispositionInline.
          attachmentBodyPart.setDisposition(attachment.disposition());
          mimeMultipart.addBodyPart(attachmentBodyPart);
        }
        mimeMessage.setContent(mimeMultipart);
      }
      else {
        mimeMessage.setContent(message.content(), message.contentType());
      }
    }
    catch (Exception ex) {
      throw new IllegalArgumentException(ex);
    }

    return mimeMessage;
  }

  private Address from(MailMessage message) {
    return message.from().orElse(defaultFrom);
  }

}
