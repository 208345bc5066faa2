/*
 * Describes named content with a content type, whose bytes are read through openStream.
 */
package ch.veltavan.ivy.io;

import ch.veltavan.api.PublicAPI;

import java.io.InputStream;

@PublicAPI
public interface DataStream {

  @PublicAPI
  String name();

  @PublicAPI
  String contentType();

  @PublicAPI
  InputStream openStream();
}
