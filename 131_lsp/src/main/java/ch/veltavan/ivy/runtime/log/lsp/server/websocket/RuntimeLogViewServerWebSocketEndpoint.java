/*
 * Websocket endpoint for the runtime log channel, backed by a DefaultRuntimeLogServer created for
 * each endpoint instance. Connect and close both run inside the security context taken from the
 * endpoint context, so the server resolves the same context name and runtime log in both. The
 * server is told about the session before the base class handles it. Enums are serialized through
 * a custom Gson adapter.
 */
package ch.veltavan.ivy.runtime.log.lsp.server.websocket;

import ch.veltavan.ivy.lsp.websocket.editor.EditorServerWebsocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.lsp.websocket.json.EnumAdapter;
import ch.veltavan.ivy.runtime.log.lsp.RuntimeLogClient;
import ch.veltavan.ivy.runtime.log.lsp.server.protocol.impl.DefaultRuntimeLogServer;
import ch.veltavan.ivy.security.di.SecurityContextContext;

import java.util.Collection;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.eclipse.lsp4j.jsonrpc.Launcher;

public class RuntimeLogViewServerWebSocketEndpoint extends EditorServerWebsocketEndpoint<DefaultRuntimeLogServer, RuntimeLogClient>{

  public RuntimeLogViewServerWebSocketEndpoint(ServerWebSocketEndpointContext context) {
    super(new DefaultRuntimeLogServer(), RuntimeLogClient.class, context);
  }

  @Override
  protected void connect(Collection<Object> localServices, RuntimeLogClient client, Session session) {
    SecurityContextContext securityContext = new SecurityContextContext(context().securityContext());
    securityContext.runInContext(() -> {
      getServer().connect(client, session);
      super.connect(localServices, client, session);
    });
  }

  @Override
  public void onClose(Session session, CloseReason closeReason) {
    SecurityContextContext securityContext = new SecurityContextContext(context().securityContext());
    securityContext.runInContext(() -> {
      // Runs in the same security context as connect, so the lookup finds the notifier that
      // connect registered the session with.
      getServer().disconnect(session);
      super.onClose(session, closeReason);
    });
  }

  @Override
  protected void configure(Launcher.Builder<RuntimeLogClient> builder) {
    super.configure(builder);
    builder.configureGson(EnumAdapter::configureEnum);
  }
}
