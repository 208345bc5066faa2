package ch.veltavan.ivy.lsp.websocket.endpoint;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;

import java.util.function.Function;

import javax.servlet.http.HttpSession;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * Creates a new endpoint for each websocket connection through the given factory, with a context
 * that holds the security context the endpoint is registered for.
 */
public class ServerWebSocketEndpointConfigurator extends ServerEndpointConfig.Configurator {

  /**
   * User property of the per-connection endpoint config that holds the session of the handshake.
   */
  static final String SESSION_PROPERTY = ServerWebSocketEndpointConfigurator.class.getName() + ".session";

  private final ISecurityContext securityContext;
  private final Function<ServerWebSocketEndpointContext, ? extends ServerWebSocketEndpoint<?, ?>> endpointFactory;

  public ServerWebSocketEndpointConfigurator(ISecurityContext securityContext,
          Function<ServerWebSocketEndpointContext, ? extends ServerWebSocketEndpoint<?, ?>> endpointFactory) {
    this.securityContext = securityContext;
    this.endpointFactory = endpointFactory;
  }

  @Override
  public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
    if (request.getHttpSession() instanceof HttpSession httpSession) {
      IHttpToSecuritySessionMapper.findIvySession(httpSession)
              .ifPresent(session -> config.getUserProperties().put(SESSION_PROPERTY, session));
    }
  }

  @Override
  public <T> T getEndpointInstance(Class<T> endpointClass) throws InstantiationException {
    // The session is not known here yet; the endpoint takes it from the user properties on open.
    return endpointClass.cast(endpointFactory.apply(new ServerWebSocketEndpointContext(securityContext, null)));
  }
}
