package ch.veltavan.ivy.process.model.element.activity.service;

import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

/**
 * The email setup and parameters.
 */
public class EMailConfig {

  /**
   * Immutable: every field is final and there are no setters, so a changed mail setup always needs
   * a new instance.
   */
  private final Headers headers;
  private final MacroExpression message;
  private final MailContentType contentType;
  private final Attachments attachments;
  private final boolean failIfAttachmentIsMissing;
  
  /**
   * No argument is checked here, so every object getter returns exactly what was passed, null
   * included.
   */
  public EMailConfig(Headers headers,
          MacroExpression message,
          MailContentType contentType,
          Attachments attachments,
          boolean failIfAttachmentIsMissing) {
    this.headers = headers;
    this.message = message;
    this.contentType = contentType;
    this.attachments = attachments;
    this.failIfAttachmentIsMissing = failIfAttachmentIsMissing;
  }

  /**
   * The sender, receiver, ...
   * @return headers
   */
  public Headers getHeaders() {
    return headers;
  }
  
  /**
   * The message of the mail
   * @return message
   */
  public MacroExpression getMessage() {
    return message;
  }

  /**
   * The content type of the email, mostly text/plain.
   * @return content type
   */
  public MailContentType getContentType() {
    return contentType;
  }
  
  /**
   * All the attachments of this email
   * @return attachments
   */
  public Attachments getAttachments() {
    return attachments;
  }

  /**
   * If an attachment is missing should the email not be sent and an error occoured.
   * @return true if missing attachments are regarded as error
   */
  public boolean failIfAttachmentIsMissing() {
    return failIfAttachmentIsMissing;
  }

}
