package ch.veltavan.ivy.lsp.websocket.openrpc;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads an OpenRPC document that lies as a resource beside a server class.
 */
public final class OpenRpcResource {

  private OpenRpcResource() {}

  /**
   * @param type class whose package holds the resource
   * @param resource name of the resource, relative to that package
   * @return the parsed JSON document
   */
  public static JsonElement load(Class<?> type, String resource) {
    var in = type.getResourceAsStream(resource);
    if (in == null) {
      throw new IllegalArgumentException("OpenRPC resource '" + resource + "' not found beside " + type.getName());
    }
    try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(reader);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
}
