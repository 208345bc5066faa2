/*
 * Ties one DefaultPreviewServer to each endpoint instance. The remote client proxy is handed to
 * the server before the base connect runs, and the client is unsubscribed on close or on error
 * before the base handling runs.
 */
package ch.veltavan.ivy.dialog.preview.server.websocket;

import ch.veltavan.ivy.dialog.preview.server.protocol.PreviewClient;
import ch.veltavan.ivy.dialog.preview.server.protocol.impl.DefaultPreviewServer;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;

import java.util.Collection;

import javax.websocket.CloseReason;
import javax.websocket.Session;

public class PreviewWebSocketEndpoint extends ServerWebSocketEndpoint<DefaultPreviewServer, PreviewClient>
{
  public PreviewWebSocketEndpoint(ServerWebSocketEndpointContext context)
  {
    super(new DefaultPreviewServer(), PreviewClient.class, context);
  }

  @Override
  protected void connect(Collection<Object> localServices, PreviewClient remoteProxy)
  {
    // Sets the proxy first, so the server already knows its client when the base class wires up
    // the connection.
    this.getServer().connect(remoteProxy);
    super.connect(localServices, remoteProxy);
  }

  @Override
  public void onClose(Session session, CloseReason closeReason)
  {
    // Both close and error unsubscribe the client. A second call finds no map entry and changes
    // nothing.
    this.getServer().disconnect();
    super.onClose(session, closeReason);
  }

  @Override
  public void onError(Session session, Throwable thr)
  {
    this.getServer().disconnect();
    super.onError(session, thr);
  }
}
