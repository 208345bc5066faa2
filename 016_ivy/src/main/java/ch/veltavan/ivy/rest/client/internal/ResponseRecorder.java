/*
 * Builds a text record of a received client response: status code and reason phrase, headers, then
 * up to maxEntityBytesToRecord entity bytes. The entity is read ahead using mark and reset. The
 * stream put back on the response context therefore still starts at its first byte for later
 * readers.
 */
package ch.veltavan.ivy.rest.client.internal;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.ws.rs.client.ClientResponseContext;

class ResponseRecorder
{
  private StringBuilder builder = new StringBuilder(1024);
  private ClientResponseContext responseContext;
  private int maxEntityBytesToRecord;

  ResponseRecorder(ClientResponseContext responseContext, int maxEntityBytesToRecord)
  {
    this.responseContext = responseContext;
    this.maxEntityBytesToRecord = maxEntityBytesToRecord;
  }

  public String getResponse() throws IOException
  {
    printResponseLine();
    printHeaders();
    printEntity();
    return builder.toString();
  }

  private void printResponseLine()
  {
    builder.append(responseContext.getStatusInfo().getStatusCode()).append(" ").append(responseContext.getStatusInfo().getReasonPhrase()).append("\n");
  }

  private void printHeaders()
  {
    new HeaderPrinter(builder).print(responseContext.getHeaders());
  }

  private void printEntity() throws IOException
  {
    if (responseContext.hasEntity())
    {
      InputStream entityStream = getEntityStream();
      responseContext.setEntityStream(entityStream);
    }
  }

  private InputStream getEntityStream() throws IOException
  {
    InputStream entityStream = responseContext.getEntityStream();
    if (!entityStream.markSupported())
    {
      entityStream = new BufferedInputStream(entityStream);
    }
    // The mark limit equals the maxEntityBytesToRecord + 1 bytes that appendEntity reads, so
    // reset() stays valid after that read.
    entityStream.mark(maxEntityBytesToRecord + 1);
    appendEntity(entityStream);
    builder.append('\n');
    entityStream.reset();
    return entityStream;
  }

  private void appendEntity(InputStream entityStream) throws IOException
  {
    byte[] entity = new byte[maxEntityBytesToRecord + 1];
    // Reading one byte past the limit shows whether more data follows. With a limit of 10 and a
    // 25-byte entity, 11 bytes are read, 10 are decoded and the marker is appended. A 10-byte
    // entity gets no marker.
    int entitySize = entityStream.readNBytes(entity, 0, entity.length);
    Charset charset = new MediaType2Charset(responseContext.getMediaType()).getCharset();
    String entityString = new String(entity, 0, Math.min(entitySize, maxEntityBytesToRecord), charset);
    builder.append(entityString);
    if (entitySize > maxEntityBytesToRecord)
    {
      builder.append("\n...more...\n");
    }
  }
}
