/*
 * Starts a local HTTP server whose handler sends and flushes 100,000 zero bytes, then keeps the
 * exchange open until a latch is released. With the tracer running, a Jersey client reads part of
 * that body as an InputStream. The latch ties both sides together: the body can only end after the
 * client has read its 50,000 bytes. A client that waited for the whole body before returning would
 * therefore block until the preemptive timeout fails the test.
 */
package ch.veltavan.ivy.jersey.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import ch.veltavan.ivy.jersey.client.JerseyClientBuilder;
import ch.veltavan.ivy.trace.Tracer;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** A traced request hands a large or still running response body to the caller as a stream. */
class SpanConnectorTest
{
  @Test
  void tracedResponseIsReadableBeforeItsBodyEnds() throws Exception
  {
    var rest = new CountDownLatch(1);
    var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // A length of 0 selects chunked encoding with no declared length, so the client cannot tell
      // where the body ends until the exchange closes.
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(new byte[100_000]);
      exchange.getResponseBody().flush();
      try
      {
        // Holds the handler here until the client has read its part, or until the finally block
        // releases it.
        rest.await();
      }
      catch (InterruptedException ex)
      {
        // Restores the interrupt flag so the server thread can still see the interruption.
        Thread.currentThread().interrupt();
      }
      exchange.close();
    });
    server.start();
    Tracer.instance().start();
    try
    {
      // The 60-second read timeout is longer than the 20-second limit below, so a blocked read
      // fails through the assertion timeout and not through the client.
      var target = JerseyClientBuilder.create("stream").readTimeoutInMillis(60_000).toClient()
              .target("http://127.0.0.1:" + server.getAddress().getPort());
      // The preemptive variant runs the lambda on another thread and abandons it after 20 seconds
      // instead of waiting for it to finish.
      assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
        try (InputStream body = target.request().get(InputStream.class))
        {
          // 50,000 bytes lie within the 100,000 already flushed, so this read can finish while the
          // server is still holding the rest back.
          assertEquals(50_000, body.readNBytes(50_000).length);
          rest.countDown();
        }
      });
    }
    finally
    {
      // Released again here so the handler thread ends even when the read fails or times out;
      // counting down a latch already at zero does nothing.
      rest.countDown();
      Tracer.instance().stop();
      // A delay of 0 stops the server without waiting for open exchanges.
      server.stop(0);
    }
  }
}
