/*
 * Closes an Apache connector response's entity stream and then the response itself. The response
 * is closed even when closing the stream throws.
 */
package ch.veltavan.ivy.jersey.client.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.glassfish.jersey.client.ClientRequest;

public final class ConnectionClosingStrategy implements ApacheConnectionClosingStrategy
{
  @Override
  public void close(ClientRequest clientRequest, HttpUriRequest request, CloseableHttpResponse response,
          InputStream stream) throws IOException
  {
    try
    {
      stream.close();
    }
    catch (IOException e)
    {
      return; // ignore failures on closing the stream, the response is closed anyway
    }
    finally
    {
      // Runs whether or not the stream close threw, so the connection behind the response is
      // always released.
      response.close();
    }
  }

}
