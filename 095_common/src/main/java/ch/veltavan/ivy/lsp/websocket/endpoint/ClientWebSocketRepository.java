package ch.veltavan.ivy.lsp.websocket.endpoint;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The endpoints whose websocket is open, so that server code can reach the clients connected for a
 * security context and session.
 */
public final class ClientWebSocketRepository {

  private static final Set<ServerWebSocketEndpoint<?, ?>> ENDPOINTS = ConcurrentHashMap.newKeySet();

  private ClientWebSocketRepository() {}

  static void add(ServerWebSocketEndpoint<?, ?> endpoint) {
    ENDPOINTS.add(endpoint);
  }

  static void remove(ServerWebSocketEndpoint<?, ?> endpoint) {
    ENDPOINTS.remove(endpoint);
  }

  /**
   * The remote proxies of type clientType whose endpoint has the given context; empty if none is
   * connected.
   */
  public static <C> List<C> clientsOf(ServerWebSocketEndpointContext context, Class<C> clientType) {
    return ENDPOINTS.stream()
            .filter(endpoint -> context.equals(endpoint.context()))
            .map(ServerWebSocketEndpoint::remoteProxy)
            .filter(clientType::isInstance)
            .map(clientType::cast)
            .toList();
  }
}
