/*
 * Stand-in for the outside product market: the product json of a market product and the Maven repository that serves
 * the product's artifacts. It is not the real market: a small HTTP server of the JDK that serves the product json and
 * artifact files it is handed, and nothing else.
 */
package standin.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves <code>GET /api/product/&lt;id&gt;/json</code> (the product json) and <code>GET /maven/...</code> (a Maven
 * repository: <code>&lt;group as path&gt;/&lt;artifact&gt;/&lt;version&gt;/&lt;artifact&gt;-&lt;version&gt;.&lt;type&gt;</code>).
 */
public class MarketStandIn {

  private final Map<String, String> products = new ConcurrentHashMap<>();
  private final Map<String, byte[]> artifacts = new ConcurrentHashMap<>();
  private HttpServer server;

  /**
   * @param args port (0: any free one), then pairs of product id and product json file, or of artifact
   *          (<code>&lt;group&gt;:&lt;artifact&gt;:&lt;version&gt;:&lt;type&gt;</code>) and artifact file
   */
  public static void main(String[] args) throws IOException {
    var standIn = new MarketStandIn().start(Integer.parseInt(args[0]));
    for (int i = 1; i + 1 < args.length; i += 2) {
      String[] artifact = args[i].split(":");
      if (artifact.length == 4) {
        standIn.artifact(artifact[0], artifact[1], artifact[2], artifact[3], Files.readAllBytes(Path.of(args[i + 1])));
      } else {
        standIn.product(args[i], Files.readString(Path.of(args[i + 1])));
      }
    }
    System.out.println("Market stand-in on " + standIn.url() + " (repository " + standIn.repository() + ")");
  }

  public MarketStandIn start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> {
      try {
        handle(exchange);
      } catch (RuntimeException ex) {
        send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
      } finally {
        exchange.close();
      }
    });
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  public String url() {
    return "http://localhost:" + server.getAddress().getPort();
  }

  /** the URL of the Maven repository, to be named in a product json */
  public String repository() {
    return url() + "/maven/";
  }

  public MarketStandIn product(String id, String productJson) {
    products.put(id, productJson);
    return this;
  }

  public MarketStandIn artifact(String groupId, String artifactId, String version, String type, byte[] content) {
    artifacts.put(groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + artifactId + "-" + version + "."
            + type, content);
    return this;
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (!"GET".equals(ex.getRequestMethod())) {
      send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
    } else if (path.startsWith("/api/product/") && path.endsWith("/json")) {
      String json = products.get(path.substring(13, path.length() - 5));
      if (json == null) {
        send(ex, 404, "application/json", "{\"error\":\"no such product\"}".getBytes(StandardCharsets.UTF_8));
      } else {
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
      }
    } else if (path.startsWith("/maven/") && artifacts.containsKey(path.substring(7))) {
      send(ex, 200, "application/octet-stream", artifacts.get(path.substring(7)));
    } else {
      send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", contentType);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
