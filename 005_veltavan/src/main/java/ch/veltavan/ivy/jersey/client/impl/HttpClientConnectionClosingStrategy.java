package ch.veltavan.ivy.jersey.client.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.glassfish.jersey.apache5.connector.Apache5ConnectionClosingStrategy;
import org.glassfish.jersey.client.ClientRequest;

/**
 * {@link Apache5ConnectionClosingStrategy} that closes the InputStream, ignoring
 * failures while doing so, and always closes the response afterwards
 */
public final class HttpClientConnectionClosingStrategy implements Apache5ConnectionClosingStrategy {
  @Override
  public void close(ClientRequest clientRequest, HttpUriRequest request, CloseableHttpResponse response, InputStream stream) throws IOException {
    // If closing the stream fails, the return swallows the exception. The finally block still
    // closes the response, so it is released either way.
    try {
      stream.close();
    } catch (IOException e) {
      return;
    } finally {
      response.close();
    }
  }
}
