/*
 * Picks the charset used to log an entity: the media type's charset parameter when present, and
 * UTF-8 when either the parameter or the media type is missing.
 */
package ch.veltavan.ivy.rest.client.internal.log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.MediaType;

class MediaType2Charset {

  private final MediaType mediaType;

  MediaType2Charset(MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public Charset getCharset() {
    String name = null;

    if (mediaType != null) {
      name = mediaType.getParameters().get("charset");
    }

    if (name != null) {
      return Charset.forName(name);
    } else {
      return StandardCharsets.UTF_8;
    }
  }
}
