/*
 * Stand-in for the outside update server that the engine's update check posts its usage metrics to. It is not the
 * real server: a small HTTP server of the JDK that answers from the release list it is given (version and download
 * URL of each release) which release is the latest and which is the latest service release of the version that the
 * posted metrics name.
 */
package standin.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves <code>POST /api/update/product</code> (the update URL of the engine is this server's URL). The releases are
 * <code>&lt;version&gt;=&lt;download URL&gt;</code>, e.g. <code>13.2.1=https://example.org/engine-13.2.1.zip</code>.
 */
public class UpdateServerStandIn {

  /** the product version in the posted metrics: "IvyProduct":{"name":"Engine","version":"13.2.0"} */
  private static final Pattern PRODUCT_VERSION = Pattern.compile(
          "\"IvyProduct\"\\s*:\\s*\\{[^}]*\"version\"\\s*:\\s*\"([^\"]+)\"");

  private final Map<String, String> releases = new LinkedHashMap<>();
  private final List<String> received = new CopyOnWriteArrayList<>();
  private HttpServer server;

  public UpdateServerStandIn(Map<String, String> releases) {
    this.releases.putAll(releases);
  }

  /** @param args port (0: any free one) and the properties file of the releases */
  public static void main(String[] args) throws IOException {
    var releases = new Properties();
    try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
      releases.load(in);
    }
    var map = new LinkedHashMap<String, String>();
    releases.stringPropertyNames().forEach(version -> map.put(version, releases.getProperty(version)));
    var standIn = new UpdateServerStandIn(map).start(Integer.parseInt(args[0]));
    System.out.println("Update server stand-in on " + standIn.url());
  }

  public UpdateServerStandIn start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> {
      try {
        handle(exchange);
      } catch (RuntimeException ex) {
        send(exchange, 500, "text/plain", String.valueOf(ex));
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
    return "http://localhost:" + server.getAddress().getPort() + "/";
  }

  /** the bodies (usage metrics) posted so far */
  public List<String> received() {
    return received;
  }

  private void handle(HttpExchange ex) throws IOException {
    if (!"/api/update/product".equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
      send(ex, 404, "text/plain", "not found");
      return;
    }
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    received.add(body);
    System.out.println("posted to /api/update/product: " + body);
    Matcher product = PRODUCT_VERSION.matcher(body);
    if (!product.find() || releases.isEmpty()) {
      send(ex, 400, "application/json", "{\"error\":\"no product version or no releases\"}");
      return;
    }
    int[] current = numbers(product.group(1));
    Comparator<String> byVersion = (a, b) -> compare(numbers(a), numbers(b));
    String latest = releases.keySet().stream().max(byVersion).orElseThrow();
    // the latest release of the current major.minor line; the current version if there is none
    String latestService = releases.keySet().stream()
            .filter(v -> numbers(v)[0] == current[0] && numbers(v)[1] == current[1])
            .max(byVersion).orElse(product.group(1));
    send(ex, 200, "application/json", "{\"latestReleaseVersion\":\"" + latest + "\",\"latestServiceReleaseVersion\":\""
            + latestService + "\",\"url\":\"" + releases.get(latest) + "\"}");
  }

  private static int[] numbers(String version) {
    var parts = new ArrayList<Integer>();
    for (String part : version.split("[.\\-]")) {
      if (!part.matches("\\d+")) {
        break;
      }
      parts.add(Integer.parseInt(part));
    }
    while (parts.size() < 4) {
      parts.add(0);
    }
    return parts.stream().mapToInt(Integer::intValue).toArray();
  }

  private static int compare(int[] a, int[] b) {
    for (int i = 0; i < Math.min(a.length, b.length); i++) {
      if (a[i] != b[i]) {
        return Integer.compare(a[i], b[i]);
      }
    }
    return Integer.compare(a.length, b.length);
  }

  private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
