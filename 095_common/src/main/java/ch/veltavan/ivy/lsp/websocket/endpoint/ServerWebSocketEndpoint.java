package ch.veltavan.ivy.lsp.websocket.endpoint;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.log.Logger;

import java.util.Collection;

import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.eclipse.lsp4j.jsonrpc.Launcher;

/**
 * A websocket endpoint that serves one JSON-RPC connection: each text message is handed to an LSP4J
 * launcher that calls the local server, and the remote proxy sends to the client over the same
 * socket. Every connection gets its own endpoint instance, created by
 * {@link ServerWebSocketEndpointConfigurator}.
 *
 * @param <S> type of the local server
 * @param <C> type of the remote client
 */
public class ServerWebSocketEndpoint<S, C> extends Endpoint {

  private static final Logger LOGGER = Logger.getLogger(ServerWebSocketEndpoint.class);

  private final S server;
  private final Class<C> clientClass;
  private ServerWebSocketEndpointContext context;
  private C remoteProxy;

  public ServerWebSocketEndpoint(S server, Class<C> clientClass, ServerWebSocketEndpointContext context) {
    this.server = server;
    this.clientClass = clientClass;
    this.context = context;
  }

  public S getServer() {
    return server;
  }

  public ServerWebSocketEndpointContext context() {
    return context;
  }

  C remoteProxy() {
    return remoteProxy;
  }

  @Override
  public void onOpen(Session session, EndpointConfig config) {
    // The configurator put the session of the handshake's http session into the user properties.
    var ivySession = (ISession) config.getUserProperties().get(ServerWebSocketEndpointConfigurator.SESSION_PROPERTY);
    if (ivySession != null) {
      context = new ServerWebSocketEndpointContext(context.securityContext(), ivySession);
    }
    var builder = new WebSocketLauncherBuilder<C>(session);
    configure(builder);
    Launcher<C> launcher = builder.create();
    connect(builder.getLocalServices(), launcher.getRemoteProxy());
  }

  /**
   * Sets the local server and the remote interface; incoming messages are handled in the endpoint's
   * security context.
   */
  protected void configure(Launcher.Builder<C> builder) {
    builder.setLocalService(server);
    builder.setRemoteInterface(clientClass);
    builder.setClassLoader(clientClass.getClassLoader());
    builder.wrapMessages(consumer -> message -> {
      SecurityContextContext.push(context.securityContext());
      try {
        consumer.consume(message);
      } finally {
        SecurityContextContext.pop();
      }
    });
  }

  /**
   * Called once the launcher is created. Registers the client in the {@link ClientWebSocketRepository}
   * until the socket closes.
   */
  protected void connect(Collection<Object> localServices, C remote) {
    this.remoteProxy = remote;
    ClientWebSocketRepository.add(this);
  }

  @Override
  public void onClose(Session session, CloseReason closeReason) {
    ClientWebSocketRepository.remove(this);
  }

  @Override
  public void onError(Session session, Throwable thr) {
    LOGGER.warn("Error on lsp websocket " + session.getRequestURI(), thr);
    ClientWebSocketRepository.remove(this);
  }
}
