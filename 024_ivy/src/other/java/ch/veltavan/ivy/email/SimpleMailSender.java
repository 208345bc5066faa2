/*
 * Sends a mail through SendMail without template expansion, with its attachments embedded inline.
 * Attachment files come from a map keyed by name. The content ID and disposition are set after the
 * base class has prepared each part. One constructor turns a legacy EmailConfiguration into an
 * EMailConfig and loads the server email setup, so that path always uses server settings, even in
 * the designer.
 */
package ch.veltavan.ivy.email;

import ch.veltavan.ivy.components.config.EmailConfiguration;
import ch.veltavan.ivy.email.internal.MailDataHandlerUtil;
import ch.veltavan.ivy.email.internal.SendMail;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * A sender to send 'simple' mails:
 * - no template expansion, neither html nor text
 * - attachments are embedded into the mail content by definition.
 */
public class SimpleMailSender extends SendMail
{
  private final Map<String, File> fAttachmentFiles;

  public SimpleMailSender(Map<String, File> attachmentFiles, EmailConfiguration emailConfig,
      Logger runtimeLogger) throws PersistencyException
  {
    // Loading the server setup here can throw PersistencyException before the sender exists.
    this(attachmentFiles, SendMail.convertLegacyMailConfig(emailConfig), runtimeLogger,
        EmailSetupProviderUtil.getServerEmailSenderConfiguration());
  }

  public SimpleMailSender(Map<String, File> attachmentFiles, EMailConfig emailConfig,
      Logger runtimeLogger, EmailSetupConfiguration emailSetup) throws PersistencyException
  {
    super(false, null, null, runtimeLogger, emailConfig, emailSetup, null);
    fAttachmentFiles = attachmentFiles;
  }

  @Override
  protected String expand(String templ)
  {
    // Templates are returned unchanged, so any placeholders are sent as literal text.
    return templ;
  }

  @Override
  protected Pair<String, DataHandler> getDataHandlerFor(String fileName) throws IllegalArgumentException, IOException
  {
    // Looks the file up by attachment name; a name missing from the map passes null to
    // MailDataHandlerUtil.
    File attachment = fAttachmentFiles.get(fileName);
    return new Pair<String, DataHandler>(null, MailDataHandlerUtil.getDataHandlerFor(attachment));
  }

  @Override
  protected void configureAttachmentMimePart(String attachmentName, MimeBodyPart mimePart) throws IOException, MessagingException
  {
    super.configureAttachmentMimePart(attachmentName, mimePart);
    // MIME requires the Content-ID value in angle brackets; the bare name is what a cid: reference
    // in the body uses, and the inline disposition keeps the part from showing as a separate
    // attachment.
    mimePart.setContentID("<" + attachmentName + ">");
    mimePart.setDisposition("inline");
  }

  @Override
  public void sendMessage() throws Exception
  {
    super.sendMessage();
  }

}
