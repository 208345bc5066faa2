/*
 * Binds a new form server to each websocket connection. The constructor creates the server and
 * passes the client interface type and context to the base endpoint, and connect hands the remote
 * client proxy to that server. Close and error both detach the server before the base handling
 * runs. The JSON-RPC launcher also gets an enum adapter for Gson.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.websocket;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormClient;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.DefaultFormServer;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServerWebsocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.lsp.websocket.json.EnumAdapter;

import java.util.Collection;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.eclipse.lsp4j.jsonrpc.Launcher;

public class FormEditorServerWebSocketEndpoint extends EditorServerWebsocketEndpoint<DefaultFormServer, FormClient>
{
  public FormEditorServerWebSocketEndpoint(ServerWebSocketEndpointContext context)
  {
    super(new DefaultFormServer(), FormClient.class, context);
  }

  @Override
  protected void connect(Collection<Object> localServices, FormClient remoteProxy)
  {
    // Handing over the proxy first means the form server already holds its client when the base
    // connect runs.
    getServer().connect(remoteProxy);
    super.connect(localServices, remoteProxy);
  }

  @Override
  public void onClose(Session session, CloseReason closeReason)
  {
    getServer().disconnect();
    super.onClose(session, closeReason);
  }

  @Override
  public void onError(Session session, Throwable thr)
  {
    getServer().disconnect();
    super.onError(session, thr);
  }

  @Override
  protected void configure(Launcher.Builder<FormClient> builder)
  {
    super.configure(builder);
    builder.configureGson(EnumAdapter::configureEnum);
  }
}
