/*
 * Exposes a recorded branding file as a message resource: id and name come from the record, the
 * content type is derived from the file name, and the content is read from the file path.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.notification.message.MessageResource;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

class BrandingMessageResource implements MessageResource
{
  private final Branding.BrandingResource resource;

  BrandingMessageResource(Branding.BrandingResource resource)
  {
    this.resource = resource;
  }

  @Override
  public String id()
  {
    return resource.id();
  }

  @Override
  public String name()
  {
    return resource.path().getFileName().toString();
  }

  @Override
  public String contentType()
  {
    return MimeTypeEvaluator.ofFilename(name());
  }

  @Override
  public InputStream openStream() throws IOException
  {
    // Opens a new stream on every call; the caller must close it.
    return Files.newInputStream(resource.path());
  }
}
