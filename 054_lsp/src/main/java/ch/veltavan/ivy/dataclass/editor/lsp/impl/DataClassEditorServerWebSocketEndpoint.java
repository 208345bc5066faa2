/*
 * Websocket endpoint that binds a new DataClassEditorServerImpl to the data class editor client
 * interface.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorClient;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServerWebsocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.lsp.websocket.json.EnumAdapter;

import org.eclipse.lsp4j.jsonrpc.Launcher;

public class DataClassEditorServerWebSocketEndpoint
    extends EditorServerWebsocketEndpoint<DataClassEditorServerImpl, DataClassEditorClient> {

  public DataClassEditorServerWebSocketEndpoint(ServerWebSocketEndpointContext context) {
    super(new DataClassEditorServerImpl(), DataClassEditorClient.class, context);
  }

  @Override
  protected void configure(Launcher.Builder<DataClassEditorClient> builder) {
    // Keeps the base launcher configuration and adds enum handling to the Gson setup used for
    // messages.
    super.configure(builder);
    builder.configureGson(EnumAdapter::configureEnum);
  }
}
