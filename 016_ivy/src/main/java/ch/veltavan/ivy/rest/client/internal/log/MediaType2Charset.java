/*
 * Picks the charset for decoding an entity from the charset parameter of a JAX-RS media type,
 * falling back to UTF-8.
 */
package ch.veltavan.ivy.rest.client.internal.log;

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

  /**
   * @return returns the char set for an jax.rs media type.
   */
  public Charset getCharset()
  {
    String name = null;
    if (mediaType != null)
    {
      name = mediaType.getParameters().get("charset");
    }
    if (name != null)
    {
      // Charset.forName throws for an unknown or malformed name instead of falling back to UTF-8.
      return Charset.forName(name);
    }
    else
    {
      return StandardCharsets.UTF_8;
    }
  }

}
