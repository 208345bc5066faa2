/*
 * Holds an email's headers, message and attachments, together with a flag for how to treat a
 * missing attachment. Values are set once in the constructor and only read afterwards.
 */
package ch.veltavan.ivy.process.model.element.activity.service;

import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;

public class EMailConfig
{
  private final Headers headers;
  private final Message message;
  private final Attachments attachments;
  private final boolean failIfAttachmentIsMissing;

  /**
   * No argument is checked for null, so each getter returns whatever was passed in, null included.
   */
  public EMailConfig(Headers headers, Message message, Attachments attachments, boolean failIfAttachmentIsMissing)
  {
    this.headers = headers;
    this.message = message;
    this.attachments = attachments;
    this.failIfAttachmentIsMissing = failIfAttachmentIsMissing;
  }

  public Headers getHeaders()
  {
    return headers;
  }

  public Message getMessage()
  {
    return message;
  }

  public Attachments getAttachments()
  {
    return attachments;
  }

  public boolean failIfAttachmentIsMissing()
  {
    return failIfAttachmentIsMissing;
  }
}
