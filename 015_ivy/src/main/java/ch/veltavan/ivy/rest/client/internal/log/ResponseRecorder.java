/*
 * Renders a received response as text for logging: the status code and reason, the headers, then
 * up to maxEntityBytesToRecord of the entity decoded with the media type's charset. The entity is
 * read through a marked stream and then rewound. That stream is put back on the context so the
 * real reader still sees the whole body.
 */
package ch.veltavan.ivy.rest.client.internal.log;

import ch.veltavan.io.InputStreamStringAppender;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.ws.rs.client.ClientResponseContext;

public class ResponseRecorder {
  private final StringBuilder builder;
  private final ClientResponseContext responseContext;
  private final int maxEntityBytesToRecord;
  public ResponseRecorder(ClientResponseContext responseContext, int maxEntityBytesToRecord) {
    this.responseContext = responseContext;
    this.maxEntityBytesToRecord = maxEntityBytesToRecord;
    this.builder = new StringBuilder(maxEntityBytesToRecord);
  }

  public String getResponse() throws IOException {
    printResponseLine();
    printHeaders();
    printEntity();
    return builder.toString();
  }

  private void printResponseLine() {
    builder.append(responseContext.getStatusInfo().getStatusCode())
    .append(" ")
    .append(responseContext.getStatusInfo().getReasonPhrase())
    .append("\n");
  }

  private void printHeaders() {
    new HeaderPrinter(builder).print(responseContext.getHeaders());
  }

  private void printEntity() throws IOException {
    if (responseContext.hasEntity()) {
      final InputStream entityStream = getEntityStream();
      responseContext.setEntityStream(entityStream);
    }
  }

  private InputStream getEntityStream() throws IOException {
    InputStream entityStream = responseContext.getEntityStream();
    // Mark and reset need a stream that supports them, and BufferedInputStream adds that support.
    if (!entityStream.markSupported()) {
      entityStream = new BufferedInputStream(entityStream);
    }

    entityStream.mark(maxEntityBytesToRecord);
    appendEntity(entityStream);
    builder.append('\n');
    // Reset works only if the appender read no further than the mark limit; beyond that, a
    // BufferedInputStream throws an IOException here.
    entityStream.reset();
    return entityStream;
  }

  private void appendEntity(InputStream entityStream) throws IOException {
    final Charset charset = new MediaType2Charset(responseContext.getMediaType()).getCharset();
    InputStreamStringAppender appender = new InputStreamStringAppender(builder, maxEntityBytesToRecord, 8*1024);
    boolean limitReached = appender.append(entityStream, charset);
    if (limitReached) {
      // Appended when the entity held more than the recorded bytes.
      builder.append("\n...more...\n");
    }
  }

}
