/*
 * Describes a mail-sending activity with headers, a message, attachments, a flag that fails the
 * step when an attachment is missing, a technical exception setting and tags. For ExceptionCaller
 * it reports only the technical exception.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

import java.util.List;

public interface EMail extends Activity,
        ExceptionCaller,
        Tagable
{
  Headers getHeaders();

  void setHeaders(Headers headers);

  Message getMessage();

  void setMessage(Message message);

  Attachments getAttachments();

  void setAttachments(Attachments attachments);

  /**
   * Read side of the missing-attachment flag, which setFailItAttachmentIsMissing writes.
   */
  boolean doFailIfAttachmentIsMissing();

  void setFailItAttachmentIsMissing(boolean fail);

  IgnoreableExceptionConfig getTechnicalException();

  void setTechnicalException(IgnoreableExceptionConfig ex);

  @Override
  default List<ExceptionConfig> getExceptionConfigs()
  {
    // Yields an immutable list; List.of throws if getTechnicalException returns null.
    return List.of(getTechnicalException());
  }
}
