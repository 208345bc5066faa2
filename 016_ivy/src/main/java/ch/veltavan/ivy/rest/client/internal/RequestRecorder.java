/*
 * Builds a text record of an outgoing client request: the method and URI line, the string headers,
 * then at most maxEntityBytesToRecord entity bytes. Call record() before the entity is written,
 * because it replaces the request's entity stream with a RecordingStream that copies bytes as they
 * go out. Call getRequest() afterwards, because only then does it decode that copy.
 */
package ch.veltavan.ivy.rest.client.internal;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

class RequestRecorder
{
  private final ClientRequestContext requestContext;
  private final StringBuilder builder = new StringBuilder(4096);
  private final int maxEntityBytesToRecord;
  private RecordingStream recordingStream;

  public RequestRecorder(ClientRequestContext requestContext, int maxEntityBytesToRecord)
  {
    this.requestContext = requestContext;
    this.maxEntityBytesToRecord = maxEntityBytesToRecord;
  }

  public void record()
  {
    printRequestLine();
    printHeaders();
    // This only swaps in the recording stream; the entity bytes arrive later, when the client
    // writes them through it.
    startRecordingEntity();
  }

  public String getRequest()
  {
    if (recordingStream != null)
    {
      recordingStream.copyToBuilder();
    }
    return builder.toString();
  }

  private void printRequestLine()
  {
    builder.append(requestContext.getMethod()).append(" ").append(requestContext.getUri().toASCIIString()).append("\n");
  }

  private void printHeaders()
  {
    MultivaluedMap<String, String> stringHeaders = requestContext.getStringHeaders();
    new HeaderPrinter(builder).print(stringHeaders);
  }

  private void startRecordingEntity()
  {
    if (requestContext.hasEntity())
    {
      recordingStream = new RecordingStream(requestContext.getEntityStream());
      requestContext.setEntityStream(recordingStream);
    }
  }

  private Charset getCharset()
  {
    MediaType mediaType = requestContext.getMediaType();
    return new MediaType2Charset(mediaType).getCharset();
  }

  private class RecordingStream extends FilterOutputStream
  {
    private final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private boolean hasMore = false;

    RecordingStream(OutputStream out)
    {
      super(out);
    }

    void copyToBuilder()
    {
      byte[] entity = baos.toByteArray();
      // The charset is taken from the request's media type at the moment getRequest() runs, not
      // when recording starts.
      Charset charset = getCharset();
      String entityString = new String(entity, 0, Math.min(entity.length, maxEntityBytesToRecord), charset);
      builder.append(entityString);
      if (hasMore)
      {
        builder.append("\n...more...");
      }
      builder.append('\n');
    }

    /**
     * FilterOutputStream passes its array writes through this method one byte at a time, so every
     * entity byte reaches this check.
     */
    @Override
    public void write(int i) throws IOException
    {
      // Bytes past the limit still go to the real stream but are only flagged. With a limit of 4
      // and 6 bytes written, 4 are kept, hasMore becomes true, and all 6 are forwarded.
      if (baos.size() < maxEntityBytesToRecord)
      {
        baos.write(i);
      }
      else
      {
        hasMore = true;
      }
      out.write(i);
    }
  }
}
