/*
 * At servlet context startup, supplies a listener that registers the runtime log websocket
 * endpoint at the runtime log path and builds each endpoint from the given endpoint context.
 */
package ch.veltavan.ivy.runtime.log.lsp.server.websocket;

import ch.veltavan.ivy.lsp.websocket.editor.EditorServletContextStartupListener;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;
import ch.veltavan.ivy.runtime.log.lsp.RuntimeLogServer;

public class RuntimeLogWebsocketServletConextStartupListener implements EditorServletContextStartupListener {

  @Override
  public ServerWebsocketServletContextListener listener() {
    return new ServerWebsocketServletContextListener(RuntimeLogServer.IVY_RUNTIMELOG_LSP, RuntimeLogViewServerWebSocketEndpoint::new);
  }
}
