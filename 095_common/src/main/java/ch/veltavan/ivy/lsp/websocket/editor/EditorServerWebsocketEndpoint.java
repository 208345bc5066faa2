/*
 * Keeps the websocket session of the connection so that editor endpoints receive it when their
 * client connects. onOpen stores the session, then the parent builds the launcher and calls the
 * two-argument connect, which forwards to the three-argument connect with that session, the method
 * subclasses override.
 */
package ch.veltavan.ivy.lsp.websocket.editor;

import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;

import java.util.Collection;

import javax.websocket.EndpointConfig;
import javax.websocket.Session;

/**
 * Endpoint of an editor; besides the remote proxy, it hands the websocket session to
 * {@link #connect(Collection, EditorClient, Session)}.
 */
public class EditorServerWebsocketEndpoint<S extends EditorServer, C extends EditorClient> extends ServerWebSocketEndpoint<S, C> {

  private Session session;

  public EditorServerWebsocketEndpoint(S server, Class<C> clientClass, ServerWebSocketEndpointContext context) {
    super(server, clientClass, context);
  }

  @Override
  public void onOpen(Session openedSession, EndpointConfig config) {
    // Must be set before super.onOpen, because the parent calls connect from there and would
    // otherwise forward a null session.
    this.session = openedSession;
    super.onOpen(openedSession, config);
  }

  @Override
  protected void connect(Collection<Object> localServices, C remoteProxy) {
    connect(localServices, remoteProxy, session);
  }

  protected void connect(Collection<Object> localServices, C client, Session clientSession) {
    super.connect(localServices, client);
  }
}
