/*
 * Registers the database editor websocket endpoint at the /ivy-database-lsp path when the servlet
 * context starts.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorServer;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServletContextStartupListener;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;

public class DatabaseEditorWebsocketServletContextStartupListener implements EditorServletContextStartupListener
{

  @Override
  public ServerWebsocketServletContextListener listener()
  {
    // The constructor reference serves as the endpoint factory, receiving a
    // ServerWebSocketEndpointContext each time an endpoint is built.
    return new ServerWebsocketServletContextListener(DatabaseEditorServer.IVY_DATABASE_EDITOR_LSP, DatabaseEditorServerWebSocketEndpoint::new);
  }

}
