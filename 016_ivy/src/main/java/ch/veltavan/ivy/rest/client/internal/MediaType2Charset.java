/*
 * Resolves the charset named in a media type's charset parameter, falling back to UTF-8 when the
 * media type is null or has no such parameter.
 */
package ch.veltavan.ivy.rest.client.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.MediaType;

class MediaType2Charset
{
  private MediaType mediaType;

  MediaType2Charset(MediaType mediaType)
  {
    this.mediaType = mediaType;
  }

  public Charset getCharset()
  {
    String name = null;
    if (mediaType != null)
    {
      name = mediaType.getParameters().get(MediaType.CHARSET_PARAMETER);
    }
    if (name != null)
    {
      return Charset.forName(name);
    }
    return StandardCharsets.UTF_8;
  }
}
