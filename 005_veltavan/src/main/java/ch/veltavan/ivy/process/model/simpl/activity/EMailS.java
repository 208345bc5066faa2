/*
 * Gives typed access to an e-mail activity node's headers, message, attachments,
 * fail-on-missing-attachment flag and exception handler. Every getter reads from the node's
 * config() under a string key and every setter writes under the same key, so a value set through
 * one method comes back only through its partner.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class EMailS extends NodeS implements EMail
{
  public EMailS(ProcessNode node) {
    super(node);
  }

  @Override
  public Headers getHeaders() {
    return config().read("headers");
  }

  @Override
  public void setHeaders(Headers headers) {
    config().write("headers", headers);
  }

  @Override
  public Message getMessage() {
    return config().read("message");
  }

  @Override
  public void setMessage(Message message) {
    config().write("message", message);
  }

  @Override
  public Attachments getAttachments() {
    return config().read("attachments");
  }

  @Override
  public void setAttachments(Attachments attachments) {
    config().write("attachments", attachments);
  }

  /**
   * Reads the flag with readBool, so a value that was never set reads as false.
   */
  @Override
  public boolean doFailIfAttachmentIsMissing() {
    return config().readBool("failIfMissingAttachments");
  }

  /**
   * Stores the flag under "failIfMissingAttachments", the key that doFailIfAttachmentIsMissing
   * reads, so both strings must stay equal.
   */
  @Override
  public void setFailItAttachmentIsMissing(boolean failIfMissing) {
    config().write("failIfMissingAttachments", failIfMissing);
  }

  /**
   * Held under "exceptionHandler", the same key the database, program and web service nodes use
   * for their exception setting.
   */
  @Override
  public IgnoreableExceptionConfig getTechnicalException() {
    return config().read("exceptionHandler");
  }

  @Override
  public void setTechnicalException(IgnoreableExceptionConfig mailEx) {
    config().write("exceptionHandler", mailEx);
  }

}
