/*
 * Builds the websocket endpoint for the CMS editor language server by pairing a new
 * CmsEditorServerImpl with the CmsEditorClient remote interface.
 */
package ch.veltavan.ivy.cms.editor.lsp.impl;

import ch.veltavan.ivy.cms.editor.lsp.CmsEditorClient;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServerWebsocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.lsp.websocket.json.EnumAdapter;

import org.eclipse.lsp4j.jsonrpc.Launcher;

public class CmsEditorServerWebSocketEndpoint extends EditorServerWebsocketEndpoint<CmsEditorServerImpl, CmsEditorClient> {

  public CmsEditorServerWebSocketEndpoint(ServerWebSocketEndpointContext context) {
    // Each constructor call creates its own server object, so endpoints share no server state
    // through this class.
    super(new CmsEditorServerImpl(), CmsEditorClient.class, context);
  }

  @Override
  protected void configure(Launcher.Builder<CmsEditorClient> builder) {
    // Keeps the inherited launcher setup first, then adds enum handling to the Gson configuration
    // used for the JSON-RPC messages.
    super.configure(builder);
    builder.configureGson(EnumAdapter::configureEnum);
  }
}
