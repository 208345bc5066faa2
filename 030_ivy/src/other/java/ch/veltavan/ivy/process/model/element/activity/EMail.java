package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

/**
 * An email activity.
 */
public interface EMail extends Activity, ExceptionCaller, Tagable {
  
  /**
   * The sender, receiver, ...
   * @return headers
   */
  Headers getHeaders();

  /**
   * Sets the headers of the mail
   * @param headers new headers
   */
  void setHeaders(Headers headers);
  
  /**
   * The message of the mail
   * @return message
   */
  MacroExpression getMessage();

  /**
   * Sets the message of the mail.<br>
   * The message may contain macros.
   * @param message new message
   */
  void setMessage(MacroExpression message);
  
  /**
   * The content type of the email, mostly text/plain.
   * @return content type
   */
  MailContentType getContentType();

  /**
   * Sets the content type of the email
   * @param contentType the new content type
   */
  void setContentType(MailContentType contentType);
  
  /**
   * All the attachments of this email
   * @return attachments
   */
  Attachments getAttachments();
  
  /**
   * Sets the attachments
   * @param attachments new attachments
   */
  void setAttachments(Attachments attachments);

  /**
   * If an attachment is missing should the email not be sent and an error occoured.
   * @return true if missing attachments are regarded as error
   */
  boolean doFailIfAttachmentIsMissing();
  
  /**
   * Marks this mail to fail if an attachment is not found.
   * @param failItAttachmentIsMissing true if missing attachments are regarded as error
   */
  void setFailItAttachmentIsMissing(boolean failItAttachmentIsMissing);
  
  /**
   * Configuration of an ExceptionEvent for handling technical mail exceptions.
   * @return exception config
   */
  IgnoreableExceptionConfig getTechnicalException();

  /**
   * @param exception the new exception config
   */
  void setTechnicalException(IgnoreableExceptionConfig exception);

}
