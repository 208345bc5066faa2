/*
 * Builds a MIME email from an EMailConfig and the host setup and sends it over SMTP; subclasses
 * supply macro expansion and the data for each attachment. sendMessage checks the setup, opens a
 * session, and sets reply-to, recipients, sender, subject, body and attachments. It then checks
 * the abort callback and hands the message to Transport. In test mode on a non-localhost host, the
 * recipient, sender and body come from the setup, with a banner listing the configured headers. CC
 * and BCC are dropped in test mode unless test mail is set to go to localhost. Attachment files
 * are only looked up inside the temporary and regular file areas.
 */
package ch.veltavan.ivy.email.internal;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.components.config.EmailConfiguration;
import ch.veltavan.ivy.email.EmailSetupConfiguration;
import ch.veltavan.ivy.email.MailSessionCreator;
import ch.veltavan.ivy.process.model.element.activity.service.BackgroundOperationLegacyService;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Class for sending emails.
 */
public abstract class SendMail implements Serializable
{
  private static final long serialVersionUID = 3L;
  protected static final Logger LOGGER = Logger.getPackageLogger(SendMail.class);
  /**
   * Receives messages meant for the run that triggered the mail, while LOGGER carries debug
   * output. It is never null after construction because the constructor falls back to LOGGER.
   */
  protected Logger runtimeLogger;

  /**
   * Polled before sending and before each attachment. When it is null, sending is never aborted.
   */
  private final Callable<Boolean> abortCallback;
  private final File fileArea;
  private final File tempFileArea;
  /**
   * Selects the multipart subtype when attachments exist: true gives "mixed", false gives
   * "related".
   */
  private final boolean visibleAttachments;
  private final EMailConfig mailConfig;
  private final EmailSetupConfiguration hostConfiguration;

  public SendMail(boolean visibleAttachments, File fileArea, File tempFileArea, Logger runtimeLogger, EMailConfig emailConfig, EmailSetupConfiguration emailDefaultSetupConfiguration, Callable<Boolean> abortCallback)
  {
    if (runtimeLogger == null)
    {
      runtimeLogger = LOGGER;
    }
    this.fileArea = fileArea;
    this.tempFileArea = tempFileArea;
    this.runtimeLogger = runtimeLogger;
    this.visibleAttachments = visibleAttachments;
    this.mailConfig = emailConfig;
    this.hostConfiguration = emailDefaultSetupConfiguration;
    this.abortCallback = abortCallback;
  }


  /**
   * Helper for subclasses that start from the legacy EmailConfiguration: its anything-container is
   * converted into the EMailConfig this class expects.
   */
  protected static EMailConfig convertLegacyMailConfig(EmailConfiguration emailConfig)
  {
    return new BackgroundOperationLegacyService()
            .convertMailAnythingAspect(emailConfig.getAnythingContainer());
  }

  /**
   * Header and body macros are expanded from their raw text, so the subclass's expand(String)
   * decides all substitution.
   */
  private String expand(MacroExpression macro)
  {
    return expand(macro.getRawMacro());
  }

  protected abstract String expand(String templ);

  /**
   * Sends an E-Mail.
   * @throws Exception 
   */

  public void sendMessage() throws Exception
  {
    // Sending runs with the context class loader set to the one that loaded MimeMessage, and the
    // finally block puts the caller's loader back even when building or sending throws.
    ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(MimeMessage.class.getClassLoader());
      doSendMessage();
    }
    finally {
      Thread.currentThread().setContextClassLoader(oldContextClassLoader);
    }
  }
  
  /**
   * The order matters. An invalid setup only logs a warning and returns. Otherwise the whole
   * message, including macro expansion and attachment reading, is built before the abort check, so
   * an abort still skips the actual SMTP transfer.
   */
  private void doSendMessage() throws MessagingException, AddressException
  {
    if (!isValidConfig())
    {
      return;
    }
    Session session = new MailSessionCreator(hostConfiguration).createSession();
    MimeMessage msg = createAndSetupMessage(session);
    logMessage(msg);
    if (isAborted())
    {
      LOGGER.debug("Mail sending was aborted!");
      return;
    }
    Transport.send(msg);
  }

  private void logMessage(MimeMessage msg) throws MessagingException
  {
    // The recipient list is joined only when debug is on, because getAllRecipients and
    // getFromExpanded do real work, and getFromExpanded expands the sender macro a second time.
    if (LOGGER.isDebugEnabled())
    {
      String to = StringUtils.join(msg.getAllRecipients(), ";");
      LOGGER.debug("Sending E-Mail: /SmtpHost={0} /From={1} /To={2} /Subject={3}",
              new Object[] { hostConfiguration.getSmtpServer(), getFromExpanded(), to, msg.getSubject() });
    }
  }


  private MimeMessage createAndSetupMessage(Session session)
          throws MessagingException, AddressException
  {
    MimeMessage msg = new MimeMessage(session);
    try
    {
      // Semicolons are turned into commas because InternetAddress.parse splits lists on commas;
      // "a@x;b@y" becomes two reply-to addresses. Non-strict parsing (false) tolerates loosely
      // formatted input.
      msg.setReplyTo(InternetAddress.parse(expand(this.mailConfig.getHeaders().getReplyTo()).replace(';', ','), false));
    }
    catch (AddressException exEmail)
    {
      runtimeLogger.error(new StringBuilder()
              .append("Email address seems to be invalid on the ReplyTo field: ")
              .append(this.mailConfig.getHeaders().getReplyTo()).toString());
      // The raw, unexpanded macro is logged so the faulty config field can be found, and the
      // exception is rethrown so no message is sent.
      throw exEmail;
    }
    MailRecipientUtil.addRecepient(msg, Message.RecipientType.TO, getToExpanded(), this.runtimeLogger);
    // CC and BCC are left out in test mode so copies never reach real addresses, unless test mail
    // is configured to go to localhost.
    if (!hostConfiguration.isTestEmail()
            || hostConfiguration.isTestEmailToLocalhost())
    {
      MailRecipientUtil.addRecepient(msg, Message.RecipientType.CC, getCCExpaned(), this.runtimeLogger);
      MailRecipientUtil.addRecepient(msg, Message.RecipientType.BCC, getBCCExpaned(), this.runtimeLogger);
    }
    String from = getFromExpanded();
    try
    {
      // From must parse as a single address; an AddressException is logged with the expanded value
      // and rethrown.
      msg.setFrom(new InternetAddress(from));
    }
    catch (AddressException exEmail)
    {
      runtimeLogger.error(new StringBuilder().append("Email address seems to be invalid on the FROM field: ")
              .append(from).toString());
      throw exEmail;
    }
    // The subject is encoded as UTF-8, matching the charset used for the body.
    msg.setSubject(expand(this.mailConfig.getHeaders().getSubject()), StandardCharsets.UTF_8.name());
    addContentTo(msg);
    msg.setSentDate(new Date());
    return msg;
  }

  /**
   * Only checks that an SMTP host is set and that at least one of To, CC or BCC has a raw macro.
   * Expanded values are not checked, so a macro that expands to nothing still passes.
   */
  private boolean isValidConfig() {
    if (StringUtils.isEmpty(hostConfiguration.getSmtpServer()))
    {
      runtimeLogger.warn("Email element: SMPT host not specified");
      return false;
    }
    if ((this.mailConfig.getHeaders().getTo().isEmpty())
            && (this.mailConfig.getHeaders().getCC().isEmpty())
            && (this.mailConfig.getHeaders().getBCC().isEmpty()))
    {
      runtimeLogger.warn("Email element: No receiver specified");
      return false;
    }
    return true;
  }

  private String getCCExpaned() {
    return expand(this.mailConfig.getHeaders().getCC());
  }

  private String getBCCExpaned() {
    return expand(this.mailConfig.getHeaders().getBCC());
  }
  

  private String getToExpanded() {
    return expand(getTo());
  }

  /**
   * In test mode on a non-localhost host, all mail goes to the setup's test address. A blank test
   * address is logged as an error but still returned, so the failure surfaces later when the
   * message is built.
   */
  private String getTo() {
    if (hostConfiguration.isTestEmail()
            && !hostConfiguration.isLocalhost())
    {
      if (StringUtils.isBlank(hostConfiguration.getTo()))
      {
        runtimeLogger.error("Could not send email, no test email address is specified! (read email settings in help)");
      }
      return hostConfiguration.getTo();
    }
    return this.mailConfig.getHeaders().getTo().getRawMacro();
  }

  private String getFromExpanded() {
    return expand(getFrom()).replace(';',',');
  }
  
  /**
   * The sender is chosen in this order: the setup's From in test mode on a non-localhost host when
   * it is not blank, then the config's raw From, then the setup's From, then a fixed no-reply
   * address.
   */
  private String getFrom()
  {
    if (hostConfiguration.isTestEmail()
            && (StringUtils.isNotBlank(hostConfiguration.getFrom()))
            && !hostConfiguration.isLocalhost()) {
      return hostConfiguration.getFrom();
    }
    String from = this.mailConfig.getHeaders().getFrom().getRawMacro();
    if (StringUtils.isBlank(from)) {
      from = hostConfiguration.getFrom();
    }
    if (StringUtils.isBlank(from)) {
      from = "noreply@ivyserver.local";
    }
    return from;
  }

  /**
   * Attaches the content of the Email
   * @throws MessagingException
   */
  private void addContentTo(MimeMessage msg) throws MessagingException
  {
    // The body is expanded before getAttachments is called, so attachments found while expanding
    // it can be included. Its content type is chosen from the expanded text.
    String mailMessage = expand(getMailMessage());
    String contentType = getContentType(mailMessage);
    String[] mailAttachments = getAttachments();

    // With no attachments, the body is set directly as a single text part. Otherwise a multipart
    // is built, and a body that is only whitespace is left out of it.
    if ((mailAttachments != null) && (mailAttachments.length != 0))
    {
      String multipartSubtype = this.visibleAttachments ? "mixed" : "related";
      MimeMultipart mp = new MimeMultipart(multipartSubtype);
      if (mailMessage.trim().length() > 0) {
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setContent(mailMessage, contentType);        
        mp.addBodyPart(mbp);
      }
      for (int i = 0; i < mailAttachments.length; i++)
      {
        // The abort callback is checked before each attachment, because reading attachment data
        // can be slow.
        if (isAborted())
        {
          return;
        }
        addAttachmentContentTo(mailAttachments[i], mp);
      }
      msg.setContent(mp);
    }
    else
    {
      msg.setContent(mailMessage, contentType);
    }
  }


  /**
   * In test mode on a non-localhost host, the body is replaced by the test banner text wrapped
   * around the original raw message.
   */
  private String getMailMessage() {
    if (hostConfiguration.isTestEmail() && !hostConfiguration.isLocalhost()) {
      return testMailText(this.mailConfig);
    }
    return this.mailConfig.getMessage().getRawMacro();
  }


  /**
   * Returns the raw attachment macros in config order; they are expanded one by one in
   * addAttachmentContentTo.
   */
  protected String[] getAttachments()
  {
    List<String> attachments = new ArrayList<>();
    for (MacroExpression macro : this.mailConfig.getAttachments())
    {
      attachments.add(macro.getRawMacro());
    }
    return attachments.toArray(new String[attachments.size()]);
  }

  void addAttachmentContentTo(String attachmentScript, MimeMultipart mp) throws MessagingException
  {
    String finalAttachmentName = expand(attachmentScript);
    // A warning is logged only when a script longer than one character expands to nothing; a
    // one-character script that expands to nothing is skipped without a message.
    if ((attachmentScript != null) && (attachmentScript.length() > 1)
            && ((finalAttachmentName == null) || (finalAttachmentName.length() == 0)))
    {
      this.runtimeLogger
              .warn("Email attachment: {0} is skipped, because it resulted an empty resource name.",
                      new Object[] { attachmentScript });
    }
    if ((finalAttachmentName != null) && (finalAttachmentName.length() > 0))
    {
      try {
        MimeBodyPart mbp = new MimeBodyPart();
        configureAttachmentMimePart(finalAttachmentName, mbp);
        mp.addBodyPart(mbp);
      }
      catch (Exception ex) {
        String prefixErr = "Could not send attachment! ";
        this.runtimeLogger.error(new StringBuilder().append(prefixErr).append(" (Script: {0} -> Final name: {1}) ").toString(),
                ex, new Object[] { attachmentScript, finalAttachmentName });
        if (this.mailConfig.failIfAttachmentIsMissing()) {
          throw new MessagingException(new StringBuilder().append(prefixErr)
                  .append(" (see log for more details)").toString(), ex);
        }
      }
    }
  }


  protected void configureAttachmentMimePart(String attachmentName, MimeBodyPart mimePart) throws IOException, MessagingException
  {
    Pair<String,DataHandler> dataHandlerPair = getDataHandlerFor(attachmentName);
    // The file name header is set from the last element of the returned name only when a name
    // exists; the data handler is set either way.
    if (dataHandlerPair.getLeft() != null)
    {
      String filename = FileUtil.extractFilename(dataHandlerPair.getLeft());
      mimePart.setFileName(filename);
    }
    mimePart.setDataHandler(dataHandlerPair.getRight());
  }
  
  protected abstract Pair<String, DataHandler> getDataHandlerFor(String fileName) throws IllegalArgumentException, IOException;

  /**
   * @param fileName
   *          relative or semi absolute filename
   * @return the ABSOLUTE file to be attached
   * @throws IllegalArgumentException
   */
  protected File getAttachFile(String fileName) throws IllegalArgumentException
  {
    // The temporary area is searched before the regular file area. A name that escapes the
    // temporary area throws there, so the regular area is never tried for it.
    File file = getFileForLocationArea(this.tempFileArea, fileName);
    if (file == null)
    {
      file = getFileForLocationArea(this.fileArea, fileName); // then in fileArea
    }
    if (file == null)
    {
      throw new IllegalArgumentException(new StringBuilder().append("File could not be found! ").append(fileName)
              .toString());
    }
    return file;
  }

  /**
   * @param fileName
   * @return the Absolute file.
   * @throws IllegalArgumentException
   */
  private File getFileForLocationArea(File fileAreaToUse, String fileName)
  {
    // The name is appended to the area's absolute path and checked to stay under it. For area
    // /data/files and name ../x, the result /data/x has a different prefix, so an
    // IllegalArgumentException is thrown. A name that stays inside but does not exist yields null.
    IPath fileAreaPath = new Path(fileAreaToUse.getAbsolutePath());
    IPath filePath = fileAreaPath.append(fileName).makeAbsolute();
    if (!fileAreaPath.isPrefixOf(filePath)) // invalid relative file:
    {
      this.runtimeLogger.error("File could not be attached! (it would lead out of the file area of ivy)");
      throw new IllegalArgumentException(fileName);
    }

    File file = new File(filePath.toPortableString());
    if ((file.exists()) && (file.isAbsolute())) {
      return file;
    }
    return null;
  }

  /**
   * Both variants declare UTF-8, matching the subject encoding.
   */
  private String getContentType(String msg)
  {
    if (isHtml(msg))
    {
      return new StringBuilder().append("text/html; charset=")
              .append(StandardCharsets.UTF_8.name()).toString();
    }
    return new StringBuilder().append("text/plain; charset=")
            .append(StandardCharsets.UTF_8.name()).toString();
  }

  protected static final boolean isHtml(String message)
  {
    // Checked after trimming: a leading "<html" in any case, "<p>" anywhere in any case, or
    // "<!DOCTYPE" in exact upper case. For example "  <HTML>x" and "a<P>b" count as HTML, while
    // "<!doctype html>" alone does not.
    String messageToTest = StringUtils.trim(message);
    if (StringUtils.startsWithIgnoreCase(messageToTest, "<HTML"))
    {
      return true;
    }
    if (StringUtils.containsIgnoreCase(messageToTest, "<p>"))
    {
      return true;
    }
    if (StringUtils.contains(messageToTest, "<!DOCTYPE"))
    {
      return true;
    }
	return false;
  }

  private boolean isAborted()
  {
    try
    {
      // An exception thrown by the callback counts as not aborted, so sending goes on.
      if ((abortCallback != null) && (abortCallback.call()))
      {
        return true;
      }
      return false;
    }
    catch (Exception ex) {
    }
    return false;
  }

  /**
   * The banner shows the raw header macros from the config, not the expanded or redirected
   * addresses, so a tester can see where the mail would have gone.
   */
  private static String testMailText(EMailConfig mailConfig) {
    String messageTextLower = mailConfig.getMessage().getRawMacro().toLowerCase();
    String br;
    int htmlStart = messageTextLower.indexOf("<html");
    if (htmlStart >= 0) {
      // For "<html><body>Hi</body></html>", "<html" is at 0, "body" at 7, and the next '>' at 11,
      // so the banner goes at index 12, right after the body tag. Without "body", indexOf returns
      // -1, max keeps the "<html" position, and the banner follows the html tag.
      htmlStart = Math.max(htmlStart, messageTextLower.indexOf("body"));
      htmlStart = 1 + messageTextLower.indexOf('>', htmlStart);
      br = "<br>\n";
    } else {
      br = "\n";
      htmlStart = 0;
    }
    StringBuffer sb = new StringBuffer();
    // The raw message is split at htmlStart, which is 0 for plain text, and the banner is inserted
    // between the two halves, using "<br>" line breaks for HTML and newlines otherwise.
    sb.append(mailConfig.getMessage().getRawMacro().substring(0, htmlStart));
    sb.append("Test email: it has been sent by ");
    sb.append(Advisor.getAdvisor().getApplicationName());
    sb.append(br);
    sb.append("____________________________________________________________");
    sb.append(br);
    sb.append("From: ");
    sb.append(mailConfig.getHeaders().getFrom().getRawMacro());
    sb.append(br);
    sb.append("To:   ");
    sb.append(mailConfig.getHeaders().getTo().getRawMacro());
    if (mailConfig.getHeaders().getCC().isNotEmpty()) {
      sb.append(br);
      sb.append("CC:   ");
      sb.append(mailConfig.getHeaders().getCC().getRawMacro());
    }
    if (mailConfig.getHeaders().getBCC().isNotEmpty()) {
      sb.append(br);
      sb.append("BCC:  ");
      sb.append(mailConfig.getHeaders().getBCC().getRawMacro());
    }
    sb.append(br);
    sb.append("**************************");
    sb.append(br);
    sb.append(br);
    sb.append(mailConfig.getMessage().getRawMacro().substring(htmlStart));
    return sb.toString();
  }
}
