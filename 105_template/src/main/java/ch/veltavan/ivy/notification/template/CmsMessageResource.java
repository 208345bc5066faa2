/*
 * Exposes a content-management value that was resolved during template expansion as a message
 * resource. Its name and content type come from the parent content object's name and file
 * extension.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ResolvedValues;
import ch.veltavan.ivy.notification.message.MessageResource;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.io.InputStream;

class CmsMessageResource implements MessageResource
{
  private final ResolvedValues.ResolvedValue value;

  CmsMessageResource(ResolvedValues.ResolvedValue value)
  {
    this.value = value;
  }

  @Override
  public String id()
  {
    return value.id();
  }

  @Override
  public String name()
  {
    ContentObject parent = value.value().parent();
    // A parent named 'logo' with the extension 'png' yields 'logo.png'.
    return parent.name() + "." + parent.meta().fileExtension();
  }

  @Override
  public String contentType()
  {
    ContentObject parent = value.value().parent();
    return MimeTypeEvaluator.ofFileExtension(parent.meta().fileExtension());
  }

  @Override
  public InputStream openStream() throws IOException
  {
    // Reads the value's stored content afresh on every call; the caller closes the stream.
    return value.value().read().inputStream();
  }

}
