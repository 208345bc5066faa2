/*
 * Websocket endpoint that binds a new DatabaseEditorServerImpl to the DatabaseEditorClient remote
 * interface through the shared editor endpoint base.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorClient;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServerWebsocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;

public class DatabaseEditorServerWebSocketEndpoint extends EditorServerWebsocketEndpoint<DatabaseEditorServerImpl, DatabaseEditorClient>
{

  public DatabaseEditorServerWebSocketEndpoint(ServerWebSocketEndpointContext context)
  {
    // Each endpoint instance gets its own server object.
    super(new DatabaseEditorServerImpl(), DatabaseEditorClient.class, context);
  }

}
