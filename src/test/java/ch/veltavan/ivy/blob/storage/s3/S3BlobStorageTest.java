/*
 * Runs S3BlobStorage against a local HTTP server that imitates a path-style S3 bucket, backed by
 * an in-memory map. Each test starts a fresh server on a free port and builds a client aimed at
 * it. The handler stores PUT bodies, copies an object when a PUT carries a copy-source header,
 * removes objects on DELETE and serves every other request from the map. The tests check the local
 * copies that readAsPath keeps in the temporary folder, also when truncateReads makes downloads
 * deliver only half an object.
 */
package ch.veltavan.ivy.blob.storage.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.veltavan.ivy.blob.storage.spi.BlobIdImpl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local copy kept by readAsPath must match the stored object. */
class S3BlobStorageTest
{
  /**
   * Objects are keyed by their path below /bucket/. The map is concurrent because the server
   * handles requests on its own thread, not the test thread.
   */
  private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
  /**
   * Volatile so that the handler thread sees the flag once the test sets it.
   */
  private volatile boolean truncateReads;
  private HttpServer server;
  private S3BlobStorage storage;
  @TempDir
  Path tmp;

  @BeforeEach
  void startServer() throws IOException
  {
    // Port 0 lets the system choose a free port. The port is read back from the server address to
    // build the client URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
    var client = S3Client.create().url("http://127.0.0.1:" + server.getAddress().getPort())
            .accessKey("key").secretKey("secret").regionName("us-east-1").bucket("bucket").toS3Client();
    storage = new S3BlobStorage(client, tmp);
  }

  @AfterEach
  void stopServer()
  {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    // Requests arrive as /bucket/<key>, so stripping the prefix leaves the object key.
    String key = exchange.getRequestURI().getPath().substring("/bucket/".length());
    byte[] body = exchange.getRequestBody().readAllBytes();
    switch (exchange.getRequestMethod())
    {
      case "PUT" -> {
        String source = exchange.getRequestHeaders().getFirst("x-amz-copy-source");
        // A copy request stores the content of the named source object in place of the request
        // body.
        objects.put(key, source == null ? body : objects.get(source.substring("/bucket/".length())));
        exchange.sendResponseHeaders(200, -1);
      }
      case "DELETE" -> {
        objects.remove(key);
        exchange.sendResponseHeaders(204, -1);
      }
      default -> {
        byte[] content = objects.get(key);
        exchange.sendResponseHeaders(200, content.length);
        // The declared length is always the full size. With truncateReads only half the bytes
        // follow, so the client's download ends early.
        exchange.getResponseBody().write(content, 0, truncateReads ? content.length / 2 : content.length);
        exchange.getResponseBody().flush();
      }
    }
    exchange.close();
  }

  private void write(BlobIdImpl id, String content)
  {
    storage.write(id, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void moveOntoCachedIdServesMovedContent() throws IOException
  {
    var from = new BlobIdImpl("a/from.txt", "a/from.txt");
    var to = new BlobIdImpl("a/to.txt", "a/to.txt");
    // Reading the target first leaves a local copy of the old content, which must not be served
    // after the move.
    write(to, "old");
    storage.readAsPath(to);
    write(from, "new");
    storage.move(from, to);
    assertEquals("new", Files.readString(storage.readAsPath(to).path()));
  }

  @Test
  void interruptedDownloadLeavesNoCachedFile()
  {
    var id = new BlobIdImpl("a/blob.txt", "a/blob.txt");
    write(id, "0123456789");
    truncateReads = true;
    assertThrows(RuntimeException.class, () -> storage.readAsPath(id));
    // The test expects no file at the blob's key path below the temporary folder after the failed
    // download.
    assertFalse(Files.exists(tmp.resolve("a/blob.txt")));
  }
}
