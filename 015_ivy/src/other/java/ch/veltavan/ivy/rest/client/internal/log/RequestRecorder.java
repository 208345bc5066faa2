/*
 * Records an outgoing request as text for logging. Record writes the method with the ASCII URI,
 * then the headers. When there is an entity, it swaps in a stream that passes every byte to the
 * original and keeps a copy of the first maxEntityBytesToRecord bytes. GetRequest appends that
 * copy, decoded with the media type's charset, so it must be called after the entity is written to
 * include it.
 */
package ch.veltavan.ivy.rest.client.internal.log;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class RequestRecorder {

  private final ClientRequestContext requestContext;
  private final StringBuilder builder;
  private final int maxEntityBytesToRecord;
  private RecordingStream recordingStream;

  public RequestRecorder(ClientRequestContext requestContext, int maxEntityBytesToRecord) {
    this.requestContext = requestContext;
    this.maxEntityBytesToRecord = maxEntityBytesToRecord;
    this.builder = new StringBuilder(maxEntityBytesToRecord);
  }

  public void record() {
    printRequestLine();
    printHeaders();
    startRecordingEntity();
  }

  public String getRequest() {
    if (recordingStream != null) {
      // Each call appends the entity again, so a second call repeats it.
      recordingStream.copyToBuilder();
    }
    return builder.toString();
  }

  private void printRequestLine() {
    builder.append(requestContext.getMethod())
    .append(" ")
    .append(requestContext.getUri().toASCIIString())
    .append("\n");
  }

  private void printHeaders() {
    MultivaluedMap<String, String> stringHeaders = requestContext.getStringHeaders();
    new HeaderPrinter(builder).print(stringHeaders);
  }

  private void startRecordingEntity() {
    if (requestContext.hasEntity()) {
      recordingStream = new RecordingStream(requestContext.getEntityStream());
      requestContext.setEntityStream(recordingStream);
    }
  }

  private Charset getCharset() {
    MediaType mediaType = requestContext.getMediaType();
    return new MediaType2Charset(mediaType).getCharset();
  }

  private class RecordingStream extends FilterOutputStream {
    private final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private boolean hasMore = false;

    /**
     * Creates an output stream filter built on top of the specified underlying output stream.
     *
     * @param out the underlying output stream to be assigned to the field {@code this.out} for later use,
     *            or {@code null} if this instance is to be created without an underlying stream.
     */
    RecordingStream(final OutputStream out) {
      super(out);
    }

    void copyToBuilder() {
      Charset charset = getCharset();
      final String entityString = baos.toString(charset);
      builder.append(entityString);
      if (hasMore) {
        // Shows that at least one byte past the limit was written.
        builder.append("\n...more...");
      }
      builder.append('\n');
    }

    @Override
    public void write(final int i) throws IOException {
      // FilterOutputStream routes its array writes through this single-byte write, so every byte
      // is counted here; for example, with a limit of 4 and 6 bytes written, 4 are kept and
      // hasMore is set.
      if (baos.size() < maxEntityBytesToRecord) {
        baos.write(i);
      } else {
        hasMore = true;
      }
      // Forwarded regardless of the limit, so the request that is sent is unchanged.
      out.write(i);
    }
  }
}
