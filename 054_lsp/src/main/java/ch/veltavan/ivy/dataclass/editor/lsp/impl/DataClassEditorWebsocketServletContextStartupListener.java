/*
 * Registers the data class editor websocket at its path, with the endpoint constructor as the
 * factory for its endpoints.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorServer;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServletContextStartupListener;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;

public class DataClassEditorWebsocketServletContextStartupListener implements EditorServletContextStartupListener {

  public ServerWebsocketServletContextListener listener() {
    return new ServerWebsocketServletContextListener(DataClassEditorServer.IVY_DATACLASSEDITOR_LSP,
        DataClassEditorServerWebSocketEndpoint::new);
  }
}
