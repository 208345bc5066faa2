/*
 * Starts a JDK HttpServer on the loopback address that answers every path with 404. It calls
 * ODataSpecHelper.download for a service URI on that server, and checks that a RuntimeException
 * comes out and that the target file does not exist.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Downloading the OData specification from a service that answers with an error status fails and writes no file.
 */
class ODataSpecHelperTest
{
  @Test
  void downloadFailsOnErrorStatus(@TempDir Path dir) throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back through getAddress. A backlog of
    // 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
      // The exact body length is sent with the headers, as sendResponseHeaders needs it for a
      // fixed-length body.
      exchange.sendResponseHeaders(404, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try
    {
      Path spec = dir.resolve("odata.xml");
      URI service = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/odata/");
      assertThrows(RuntimeException.class, () -> ODataSpecHelper.download(service, spec));
      assertFalse(Files.exists(spec));
    }
    finally
    {
      // stop(0) shuts down without waiting for open exchanges.
      server.stop(0);
    }
  }
}
