/*
 * Builds a text copy of an outgoing JAX-RS client request: a method and URI line, the headers, and
 * the entity up to a byte limit. record() writes the first two into a shared StringBuilder at once
 * and swaps the request's entity stream for a RecordingStream that copies bytes as they are
 * written. getRequest() then decodes the captured bytes with the request's charset and appends
 * them. record() must run before the entity is written and getRequest() after it for the entity to
 * appear.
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

public class RequestRecorder
{
  private final ClientRequestContext requestContext;
  private final StringBuilder builder;
  private final int maxEntityBytesToRecord;
  private RecordingStream recordingStream;

  public RequestRecorder(ClientRequestContext requestContext, int maxEntityBytesToRecord)
  {
    this.requestContext = requestContext;
    this.maxEntityBytesToRecord = maxEntityBytesToRecord;
    builder = new StringBuilder(maxEntityBytesToRecord);
  }

  public void record()
  {
    printRequestLine();
    printHeaders();
    startRecordingEntity();
  }

  public String getRequest()
  {
    if (recordingStream != null)
    {
      // Decodes whatever bytes have been captured so far, so the entity text reflects writes made
      // before this call.
      recordingStream.copyToBuilder();
    }
    return builder.toString();
  }

  private void printRequestLine()
  {
    builder.append(requestContext.getMethod()).append(" ").append(requestContext.getUri().toASCIIString()).append('\n');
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
      // Without an entity no stream is wrapped, and getRequest() returns only the request line and
      // headers.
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
    private final ByteArrayOutputStream baos;
    private boolean hasMore = false;

    RecordingStream(OutputStream inner)
    {
      super(inner);
      baos = new ByteArrayOutputStream();
    }

    void copyToBuilder()
    {
      Charset charset = getCharset();
      String entityString = baos.toString(charset);
      builder.append(entityString);
      if (hasMore)
      {
        builder.append("\n...more...");
      }
      builder.append('\n');
    }

    @Override
    public void write(int i) throws IOException
    {
      // With a limit of 4 and entity "hello", "hell" is kept and hasMore is set, giving
      // "hell\n...more...\n".
      if (baos.size() < maxEntityBytesToRecord)
      {
        baos.write(i);
      }
      else
      {
        hasMore = true;
      }
      // Every byte is forwarded whether recorded or not, so the limit never changes what is sent;
      // FilterOutputStream routes array writes through this method too.
      out.write(i);
    }
  }

}
