/*
 * Registers the form editor endpoint under the path /ivy-form-lsp, building each endpoint from its
 * context through the endpoint constructor.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.websocket;

import ch.veltavan.ivy.lsp.websocket.editor.EditorServletContextStartupListener;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;

public class FormWebsocketServletConextStartupListener implements EditorServletContextStartupListener
{
  @Override
  public ServerWebsocketServletContextListener listener()
  {
    return new ServerWebsocketServletContextListener("/ivy-form-lsp", FormEditorServerWebSocketEndpoint::new);
  }
}
